/*
 * Lists this terminal's withdrawals and deposits in one read-only table, newest first, filled by a
 * single union query. The user picks one row and presses Estornar. The handler reads the row's
 * Tipo and ID cells to choose between Class_Estornos_Caixa.Estorno_Saques and Estorno_Depositos.
 * The table is rebuilt when the screen opens and again after each reversal.
 */
package caixa;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Caixa;

/**
 * Reversal screen: lists this terminal's withdrawals and deposits and reverses the selected one
 * through Class_Estornos_Caixa.
 */
public class Interface_Caixa_Estorno extends javax.swing.JInternalFrame {

    /**
     * The handler reads columns 0 (Tipo) and 1 (ID) of the selected row.
     */
    private javax.swing.JTable Table;
    private javax.swing.JButton btn_estornar;
    private javax.swing.JScrollPane jScrollPane1;

    public Interface_Caixa_Estorno() {
        initComponents();
        // The table is filled once here and again after each reversal.
        Lancamentos();
    }

    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        Table = new javax.swing.JTable();
        btn_estornar = new javax.swing.JButton();

        setClosable(true);
        setIconifiable(true);
        setResizable(true);

        Table.setFont(new java.awt.Font("Verdana", 0, 13));
        Table.setModel(new DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                        "Tipo", "ID", "Data", "Valor", "Motivo"
                }
        ) {
            // No cell can be edited, so the values read back are exactly those the query added.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        Table.setRowHeight(23);
        // Single selection means one reversal per click.
        Table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Columns cannot be reordered, so view columns 0 and 1 always hold Tipo and ID for
        // getValueAt.
        Table.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(Table);

        btn_estornar.setFont(new java.awt.Font("Verdana", 0, 12));
        btn_estornar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/cancelar.png")));
        btn_estornar.setText("Estornar");
        btn_estornar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_estornarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                        .addComponent(btn_estornar)
        );
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                        .addComponent(btn_estornar, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }

    /**
     * Fills the table with this terminal's withdrawals and deposits, newest first.
     */
    private void Lancamentos() {
        DefaultTableModel table = (DefaultTableModel) Table.getModel();
        // Clears the rows so a reload replaces them instead of appending.
        table.setNumRows(0);
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Connection conn = Class_Conexao.GetConnection();
        // Null when the connection failed; Class_Conexao has logged and shown why.
        if (conn == null) {
            return;
        }
        // Both branches give the same five columns. A literal marks the source table, the same
        // SYSTEM_ID is bound to each branch, and "order by 3" sorts both kinds together by date.
        try (conn;
             PreparedStatement Pstmt = conn.prepareStatement("select 'Saque', CAIXA_SAQ_ID, CAIXA_SAQ_DATA, CAIXA_SAQ_VALOR, CAIXA_SAQ_MOTIVO from CAIXA_SAQUES where CAIXA_SAQ_TERMINAL=? "
                     + "union all select 'Dep\u00f3sito', CAIXA_DEP_ID, CAIXA_DEP_DATA, CAIXA_DEP_VALOR, CAIXA_DEP_MOTIVO from CAIXA_DEPOSITOS where CAIXA_DEP_TERMINAL=? order by 3 desc")) {
            Pstmt.setString(1, Class_Variaveis_Caixa.SYSTEM_ID);
            Pstmt.setString(2, Class_Variaveis_Caixa.SYSTEM_ID);
            try (ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {
                    // The type literal may come back padded to the union's longer text, and the
                    // trim lets "Saque" match in the handler. The ID is stored as an Integer, and
                    // the value is shown with two decimals in the default locale, for example
                    // 102.5 becomes "102,50".
                    table.addRow(new Object[]{rs.getString(1).trim(), rs.getInt(2), df.format(rs.getTimestamp(3)), String.format("%.02f", rs.getDouble(4)), rs.getString(5)});
                }
            }
        } catch (SQLException e) {
            // A failure is logged and shown, and the rows added before it stay in the table.
            Class_Save_Erros.Save_Erros("CAIXA", "INTERFACE_CAIXA_ESTORNO", e.toString());
            IbrOptionpane.Show(this, e.toString());
        }
    }

    private void btn_estornarActionPerformed(ActionEvent evt) {
        // This is -1 when no row is selected.
        int linha = Table.getSelectedRow();
        if (linha < 0) {
            IbrOptionpane.Show(this, "Selecione um saque ou dep\u00f3sito!");
            return;
        }
        // The cast holds because addRow stored the autoboxed int from getInt.
        Integer id = (Integer) Table.getValueAt(linha, 1);
        // Any type other than "Saque" is treated as a deposit.
        if (Table.getValueAt(linha, 0).equals("Saque")) {
            Class_Estornos_Caixa.Estorno_Saques(id);
        } else {
            Class_Estornos_Caixa.Estorno_Depositos(id);
        }
        // Reloads so the table shows whatever the reversal changed.
        Lancamentos();
    }
}
