package caixa;

import analise_dados.Class_Save_Erros;

import java.io.IOException;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Caixa;

/**
 * Start of the cash desk: loads the settings, then opens the main window with the cash-flow
 * screen on its desktop.
 */
public class Interface_Principal {

    public static void main(String[] args) {
        try {
            // Loaded before any screen is built, since connections and queries read these
            // settings.
            Class_Variaveis_Caixa.Carrega_Variaveis();
        } catch (IOException | RuntimeException e) {
            Class_Save_Erros.Save_Erros("CAIXA", "INTERFACE_PRINCIPAL", e.toString());
            IbrOptionpane.Show(null, e.toString());
            // A missing file, or a missing or non-numeric USER_ID, ends the program with status 1.
            System.exit(1);
        }
        // Money is shown as the shop's currency, whatever the machine's own locale.
        java.util.Locale.setDefault(new java.util.Locale("pt", "BR"));
        // The window is built on the event dispatch thread. The locale is set before this, so the
        // screens' formatters use it.
        java.awt.EventQueue.invokeLater(() -> {
            JFrame frame = new JFrame("Caixa");
            JDesktopPane desktop = new JDesktopPane();
            Interface_Caixa view = new Interface_Caixa();
            desktop.add(view);
            // The desktop takes the initial screen's size, so pack() fits the window around it.
            desktop.setPreferredSize(view.getSize());
            frame.setContentPane(desktop);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
