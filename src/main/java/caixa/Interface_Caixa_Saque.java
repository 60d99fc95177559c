/*
 * A form with a value and a reason whose Salvar button parses the value, opens a connection and
 * runs the insert stored in sql. The insert gets five parameters: value, reason, current time,
 * this terminal's SYSTEM_ID and the configured USER_ID. A subclass reuses the form by passing its
 * own insert to the protected constructor, and that insert must take the same five parameters in
 * the same order. The frame closes only after a successful insert.
 */
package caixa;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Caixa;

/**
 * Withdrawal screen: a value and a reason, recorded for this terminal and user at the current
 * time. Interface_Caixa_Deposito is the same screen over the deposits table.
 */
public class Interface_Caixa_Saque extends javax.swing.JInternalFrame {

    /** Insert of value, reason, date, terminal and user, in that order. */
    private final String sql;
    private javax.swing.JButton btn_salvar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JTextField txt_motivo;
    private javax.swing.JTextField txt_valor;

    /**
     * By default the form records withdrawals into CAIXA_SAQUES.
     */
    public Interface_Caixa_Saque() {
        this("insert into CAIXA_SAQUES (CAIXA_SAQ_VALOR,CAIXA_SAQ_MOTIVO,CAIXA_SAQ_DATA,CAIXA_SAQ_TERMINAL,CAIXA_SAQ_USER) values (?,?,?,?,?)");
    }

    /**
     * The sql is only read when Salvar is pressed, and it must bind value, reason, date, terminal
     * and user as parameters 1 to 5.
     */
    protected Interface_Caixa_Saque(String sql) {
        this.sql = sql;
        initComponents();
    }

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        txt_valor = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        txt_motivo = new javax.swing.JTextField();
        btn_salvar = new javax.swing.JButton();

        setClosable(true);
        setIconifiable(true);

        jLabel1.setFont(new java.awt.Font("Verdana", 0, 14));
        jLabel1.setText("Valor:");
        txt_valor.setFont(new java.awt.Font("Verdana", 0, 14));

        jLabel2.setFont(new java.awt.Font("Verdana", 0, 14));
        jLabel2.setText("Motivo:");
        txt_motivo.setFont(new java.awt.Font("Verdana", 0, 14));

        btn_salvar.setFont(new java.awt.Font("Verdana", 0, 12));
        btn_salvar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/sucesso.png")));
        btn_salvar.setText("Salvar");
        btn_salvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_salvarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel1)
                        .addComponent(txt_valor, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel2)
                        .addComponent(txt_motivo, javax.swing.GroupLayout.PREFERRED_SIZE, 350, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(btn_salvar, javax.swing.GroupLayout.Alignment.TRAILING)
        );
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addComponent(txt_valor, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel2)
                        .addComponent(txt_motivo, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(btn_salvar, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        // Sizes the frame to the fields: 150 wide for the value and 350 for the reason.
        pack();
    }

    /**
     * The value may be typed with a decimal comma; an empty or non-numeric one is refused and
     * nothing is written. The date keeps whole seconds, the precision of the cash-flow queries.
     */
    private void btn_salvarActionPerformed(ActionEvent evt) {
        Double valor;
        try {
            // A decimal comma is accepted: "12,50" becomes "12.50", which parses as 12.5. A
            // grouped value such as "1.234,56" becomes "1.234.56" and is refused. An empty field
            // is refused as well.
            valor = Double.valueOf(txt_valor.getText().trim().replace(",", "."));
        } catch (NumberFormatException e) {
            IbrOptionpane.Show(this, "Informe um valor v\u00e1lido!");
            return;
        }
        Connection conn = Class_Conexao.GetConnection();
        // Null when the connection failed; Class_Conexao has logged and shown why.
        if (conn == null) {
            return;
        }
        try (conn;
             PreparedStatement Pstmt = conn.prepareStatement(sql)) {
            Pstmt.setDouble(1, valor);
            Pstmt.setString(2, txt_motivo.getText().trim());
            // The milliseconds are dropped, so 12345678 ms becomes 12345000.
            Pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis() / 1000 * 1000));
            Pstmt.setString(4, Class_Variaveis_Caixa.SYSTEM_ID);
            Pstmt.setInt(5, Class_Variaveis_Caixa.USER_ID);
            // Disposes only after the insert succeeds, so on an error the form stays open with
            // what was typed.
            Pstmt.execute();
            dispose();
        } catch (SQLException e) {
            // The runtime class name is used, so the log shows INTERFACE_CAIXA_SAQUE or
            // INTERFACE_CAIXA_DEPOSITO.
            Class_Save_Erros.Save_Erros("CAIXA", getClass().getSimpleName().toUpperCase(), e.toString());
            IbrOptionpane.Show(this, e.toString());
        }
    }
}
