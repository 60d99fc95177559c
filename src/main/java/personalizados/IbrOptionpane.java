/*
 * Shows a plain message box over the given parent and waits until it is dismissed.
 */
package personalizados;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The program's message box.
 */
public class IbrOptionpane {

    public static void Show(Component parent, String mensagem) {
        JOptionPane.showMessageDialog(parent, mensagem);
    }
}
