/*
 * Shows a login and password form whose Confirmar button checks the pair against the USERS table
 * through Verifica_Permissao and then closes. The answer is left in the static PERMISSION_SUCESS
 * rather than returned from the dialog, so the caller shows the dialog, waits for it to close and
 * then reads the flag. Cancelar and the window's close button only dispose, so they leave the flag
 * as it already was. Verifica_Permissao is public and static, so other code can also run the same
 * check without the form.
 */
package acesso_restrito;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import personalizados.IbrOptionpane;

/**
 * Asks an authorizing user's login and password before a restricted action. The caller reads
 * PERMISSION_SUCESS once the dialog closes and resets it after a grant.
 */
public class Interface_Acesso_Restrito extends javax.swing.JDialog {

    /**
     * Written only by Verifica_Permissao: it is set to false first, and becomes true only when a
     * matching row is found.
     */
    public static boolean PERMISSION_SUCESS = false;

    private javax.swing.JButton btn_cancelar;
    private javax.swing.JButton btn_confirmar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JTextField txt_login;
    private javax.swing.JPasswordField txt_senha;

    /**
     * With modal true, the caller's setVisible(true) blocks until a button disposes the dialog, so
     * the flag is ready on the next line.
     */
    public Interface_Acesso_Restrito(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Runs after initComponents because pack there sets the size that centering uses. A null
        // parent centers the dialog on the screen.
        setLocationRelativeTo(parent);
    }

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        txt_login = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        txt_senha = new javax.swing.JPasswordField();
        btn_confirmar = new javax.swing.JButton();
        btn_cancelar = new javax.swing.JButton();

        // Closing from the title bar disposes without a check, just like Cancelar.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Acesso Restrito");

        jLabel1.setFont(new java.awt.Font("Verdana", 0, 14));
        jLabel1.setText("Login:");
        txt_login.setFont(new java.awt.Font("Verdana", 0, 14));

        jLabel2.setFont(new java.awt.Font("Verdana", 0, 14));
        jLabel2.setText("Senha:");
        txt_senha.setFont(new java.awt.Font("Verdana", 0, 14));

        btn_confirmar.setFont(new java.awt.Font("Verdana", 0, 12));
        btn_confirmar.setText("Confirmar");
        btn_confirmar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_confirmarActionPerformed(evt);
            }
        });
        // Enter pressed in either field fires Confirmar.
        getRootPane().setDefaultButton(btn_confirmar);

        btn_cancelar.setFont(new java.awt.Font("Verdana", 0, 12));
        btn_cancelar.setText("Cancelar");
        btn_cancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Leaves PERMISSION_SUCESS unchanged.
                dispose();
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel1)
                        .addComponent(txt_login, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel2)
                        .addComponent(txt_senha, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(btn_confirmar)
                                .addComponent(btn_cancelar))
        );
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addComponent(txt_login, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel2)
                        .addComponent(txt_senha, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(btn_confirmar)
                                .addComponent(btn_cancelar))
        );

        // Sizes the dialog to the fixed field sizes of 250 by 25 set in the layout.
        pack();
    }

    /**
     * Closes the dialog either way: the caller refuses the action when the pair was wrong.
     */
    private void btn_confirmarActionPerformed(ActionEvent evt) {
        // Only the login is trimmed, so spaces around the password count as part of it. The result
        // is read from the static flag, not from this call's return value.
        Verifica_Permissao(txt_login.getText().trim(), new String(txt_senha.getPassword()));
        dispose();
    }

    /**
     * Sets PERMISSION_SUCESS to whether the login (USER_NAME) and password match a user allowed
     * to authorize (USER_AUTORIZA = 'S').
     */
    public static boolean Verifica_Permissao(String login, String senha) {
        // Reset first, so a failed connection or SQL error returns false instead of an earlier
        // grant.
        PERMISSION_SUCESS = false;
        Connection conn = Class_Conexao.GetConnection();
        // Null when the connection failed; Class_Conexao has logged and shown why.
        if (conn == null) {
            return PERMISSION_SUCESS;
        }
        // The connection is listed as a resource, so it is closed together with the statement on
        // every exit.
        try (conn;
             PreparedStatement Pstmt = conn.prepareStatement("select USER_ID from USERS where USER_NAME=? and USER_SENHA=? and USER_AUTORIZA='S'")) {
            Pstmt.setString(1, login);
            Pstmt.setString(2, senha);
            try (ResultSet rs = Pstmt.executeQuery()) {
                // True as soon as one row matches, and duplicates make no difference. The USER_ID
                // that is selected is never read.
                PERMISSION_SUCESS = rs.next();
            }
        } catch (SQLException e) {
            // The error is logged and shown, and the flag stays false, so the request is refused.
            Class_Save_Erros.Save_Erros("CAIXA", "INTERFACE_ACESSO_RESTRITO", e.toString());
            IbrOptionpane.Show(null, e.toString());
        }
        return PERMISSION_SUCESS;
    }
}
