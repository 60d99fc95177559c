package caixa;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;

import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Caixa;

/**
 * Cash closing screen: the movements of this terminal since its last closing, one table a kind,
 * filled by the Class_Fechamento_Caixa_* classes through the static tables, and the cash balance.
 * Closing records them and prints the closing report.
 */
public class Interface_Fechamento_Caixa extends javax.swing.JInternalFrame {

    /**
     * These are static so the Class_Fechamento_Caixa_* classes can fill them. Building a new
     * screen replaces them, so only the latest screen's tables get filled.
     */
    protected static javax.swing.JTable Table_Vendas;
    protected static javax.swing.JTable Table_Compras;
    protected static javax.swing.JTable Table_Pagamentos;
    protected static javax.swing.JTable Table_Recebimentos;
    protected static javax.swing.JTable Table_Saques;
    protected static javax.swing.JTable Table_Depositos;
    protected static javax.swing.JTable Table_Servicos;
    private javax.swing.JButton btn_fechar_caixa;
    private javax.swing.JLabel lbl_saldo;
    private javax.swing.JPanel jPanel1;

    /** Upper bound of this closing, in whole seconds like the queries. */
    private Timestamp data_fechamento;
    /** Vendas, compras, pagamentos, recebimentos, saques, depósitos and serviços. */
    private Double[] totais;
    private Double saldo;

    public Interface_Fechamento_Caixa() {
        initComponents();
        Fluxo();
    }

    private void initComponents() {

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Two rows of four. The seven tables and the balance panel fill the eight cells in the
        // order they are added.
        getContentPane().setLayout(new java.awt.GridLayout(2, 4, 5, 5));

        Table_Vendas = Tabela("Vendas");
        Table_Compras = Tabela("Compras");
        Table_Pagamentos = Tabela("Pagamentos");
        Table_Recebimentos = Tabela("Recebimentos");
        Table_Saques = Tabela("Saques");
        Table_Depositos = Tabela("Dep\u00f3sitos");
        Table_Servicos = Tabela("Servi\u00e7os");

        jPanel1 = new javax.swing.JPanel(new java.awt.GridLayout(2, 1, 5, 5));
        lbl_saldo = new javax.swing.JLabel();
        lbl_saldo.setFont(new Font("Verdana", Font.BOLD, 14));
        jPanel1.add(lbl_saldo);

        btn_fechar_caixa = new javax.swing.JButton();
        btn_fechar_caixa.setFont(new Font("Verdana", Font.PLAIN, 12));
        btn_fechar_caixa.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/fechamento_caixa.png")));
        btn_fechar_caixa.setText("Fechar Caixa");
        btn_fechar_caixa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_fechar_caixaActionPerformed(evt);
            }
        });
        jPanel1.add(btn_fechar_caixa);
        // Added last, so the panel takes the eighth cell, bottom right.
        getContentPane().add(jPanel1);

        setPreferredSize(new java.awt.Dimension(900, 480));
        pack();
    }

    /**
     * A read-only two-column table (description, value) in a titled scroll pane of this frame.
     */
    private javax.swing.JTable Tabela(String titulo) {
        javax.swing.JTable tabela = new javax.swing.JTable(new DefaultTableModel(new Object[][]{}, new String[]{"Descri\u00e7\u00e3o", "Valor"}) {
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        tabela.setRowHeight(23);
        tabela.getTableHeader().setReorderingAllowed(false);
        javax.swing.JScrollPane scroll = new javax.swing.JScrollPane(tabela);
        scroll.setBorder(javax.swing.BorderFactory.createTitledBorder(new LineBorder(new Color(153, 153, 153), 1, true), titulo, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Verdana", Font.PLAIN, 12)));
        // Each table adds itself to the grid, so the order of the Tabela calls is the order on
        // screen.
        getContentPane().add(scroll);
        return tabela;
    }

    /**
     * Fills the tables from this terminal's last closing (with none, from the start of the epoch)
     * up to now, and shows the balance with the rule of the Saldo column of the cash-flow table.
     */
    private void Fluxo() {
        // With no earlier closing, the epoch start makes the first closing cover every movement.
        Timestamp ultimo_fechamento = new Timestamp(0);
        Connection conn = Class_Conexao.GetConnection();
        // Null when the connection failed; Class_Conexao has logged and shown why.
        if (conn != null) {
            try (conn;
                 PreparedStatement Pstmt = conn.prepareStatement("select max(CAIXA_FEC_DATA) from CAIXA_FECHAMENTOS where CAIXA_FEC_TERMINAL=?")) {
                Pstmt.setString(1, Class_Variaveis_Caixa.SYSTEM_ID);
                try (ResultSet rs = Pstmt.executeQuery()) {
                    // max() returns one row holding null when the terminal has no closing, hence
                    // the null check.
                    if (rs.next() && rs.getTimestamp(1) != null) {
                        ultimo_fechamento = rs.getTimestamp(1);
                    }
                }
            } catch (SQLException e) {
                Class_Save_Erros.Save_Erros("CAIXA", "INTERFACE_FECHAMENTO_CAIXA", e.toString());
                IbrOptionpane.Show(this, e.toString());
            }
        }
        // Fixed when the screen opens, not when Fechar Caixa is clicked. The closing records this
        // time.
        data_fechamento = new Timestamp(System.currentTimeMillis() / 1000 * 1000);
        // This order is the index order of totais and matches CAIXA_FEC_VENDAS through
        // CAIXA_FEC_SERVICOS in the insert.
        totais = new Double[]{
            Class_Fechamento_Caixa_Vendas.Fluxo(ultimo_fechamento),
            Class_Fechamento_Caixa_Compras.Fluxo(ultimo_fechamento),
            Class_Fechamento_Caixa_Pagamentos.Fluxo(ultimo_fechamento),
            Class_Fechamento_Caixa_Recebimentos.Fluxo(ultimo_fechamento),
            Class_Fechamento_Caixa_Saques.Fluxo(ultimo_fechamento),
            Class_Fechamento_Caixa_Depositos.Fluxo(ultimo_fechamento),
            Class_Fechamento_Caixa_Servicos.Fluxo(ultimo_fechamento)
        };
        // Inflows are indexes 0, 3, 5 and 6, outflows 1, 2 and 4. Sales 100, receipts 50, deposits
        // 20 and services 30, against purchases 40, payments 10 and withdrawals 25, give 200 - 75
        // = 125.
        saldo = (totais[0] + totais[3] + totais[5] + totais[6]) - (totais[1] + totais[2] + totais[4]);
        // Formatted in the default locale set at startup, so 125 shows as "R$ 125,00".
        lbl_saldo.setText("Saldo do Caixa: " + NumberFormat.getCurrencyInstance().format(saldo));
    }

    /**
     * Records the closing row, then hands its id to the closing report.
     */
    private void btn_fechar_caixaActionPerformed(ActionEvent evt) {
        Integer id;
        Connection conn = Class_Conexao.GetConnection();
        // Null when the connection failed; Class_Conexao has logged and shown why.
        if (conn == null) {
            return;
        }
        try (conn;
             PreparedStatement Pstmt = conn.prepareStatement("insert into CAIXA_FECHAMENTOS (CAIXA_FEC_TERMINAL,CAIXA_FEC_USER,CAIXA_FEC_DATA,CAIXA_FEC_VENDAS,CAIXA_FEC_COMPRAS,CAIXA_FEC_PAGAMENTOS,"
                     + "CAIXA_FEC_RECEBIMENTOS,CAIXA_FEC_SAQUES,CAIXA_FEC_DEPOSITOS,CAIXA_FEC_SERVICOS,CAIXA_FEC_SALDO) values (?,?,?,?,?,?,?,?,?,?,?) returning CAIXA_FEC_ID")) {
            Pstmt.setString(1, Class_Variaveis_Caixa.SYSTEM_ID);
            Pstmt.setInt(2, Class_Variaveis_Caixa.USER_ID);
            Pstmt.setTimestamp(3, data_fechamento);
            // totais[i] goes to parameter 4 + i: sales at 4, services at 10, and the balance
            // follows at 11.
            for (int i = 0; i < totais.length; i++) {
                Pstmt.setDouble(4 + i, totais[i]);
            }
            Pstmt.setDouble(11, saldo);
            try (ResultSet rs = Pstmt.executeQuery()) {
                rs.next();
                id = rs.getInt(1);
            }
        } catch (SQLException e) {
            Class_Save_Erros.Save_Erros("CAIXA", "INTERFACE_FECHAMENTO_CAIXA", e.toString());
            IbrOptionpane.Show(this, e.toString());
            // On a failure the screen stays open and no report is printed.
            return;
        }
        dispose();
        Class_Imprime_Fechamento_Caixa.Imprime_Fechamento_Caixa(id);
    }
}
