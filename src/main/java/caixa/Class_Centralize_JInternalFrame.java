package caixa;

import javax.swing.JInternalFrame;

/**
 * Places a child frame in the middle of its parent frame.
 */
public class Class_Centralize_JInternalFrame {

    public static void CentralizaInternalFrame(JInternalFrame parent, JInternalFrame child) {
        // A parent of 800x600 and a child of 400x300 give location (200, 150).
        child.setLocation((parent.getWidth() - child.getWidth()) / 2, (parent.getHeight() - child.getHeight()) / 2);
    }
}
