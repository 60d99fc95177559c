/*
 * Fills Interface_Fechamento_Caixa.Table_Pagamentos with CONTAS_PAGAS value-plus-JURO sums for
 * this terminal since data_ultimo_fechamento, and returns the VISTA part. Fluxo clears the shared
 * table model and groups the records by payment method from FORMAS_PAGAMENTO. It adds one row per
 * method with a positive sum, then three labelled summary rows. Last, it installs a renderer that
 * styles rows by matching those label texts, so the labels written into the model and the switch
 * cases must stay identical.
 */
package caixa;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Caixa;

public class Class_Fechamento_Caixa_Pagamentos {

    /**
     * Returns 0.0 when the connection is null or a SQLException or ParseException is caught;
     * otherwise it returns the summed VISTA value. data_ultimo_fechamento is the lower bound of
     * the period and is formatted with the same pattern as the upper bound.
     */
    protected static Double Fluxo(Timestamp data_ultimo_fechamento) {

        Double TOTAL = 0.0;

        try {

            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            NumberFormat formatter = NumberFormat.getCurrencyInstance();

            DefaultTableModel table = (DefaultTableModel) Interface_Fechamento_Caixa.Table_Pagamentos.getModel();
            // The model is static state on Interface_Fechamento_Caixa, so it is emptied first;
            // otherwise each call would append another full set of rows.
            table.setNumRows(0);

            // Formatting and then parsing drops the milliseconds, e.g. 14:03:27.845 becomes
            // 14:03:27, in line with the seconds-only pattern used in the query.
            Timestamp data_atual = new Timestamp(df.parse(df.format(new java.util.Date())).getTime());

            Double saldo_total = 0D;
            Double total_vista = 0D;
            Double total_prazo = 0D;

            try (var conn = Class_Conexao.GetConnection()) {
                // Null when the connection failed; Class_Conexao has logged and shown why.
                if (conn == null) {
                    return TOTAL;
                }
                // BETWEEN includes both ends, so a record stamped exactly at
                // data_ultimo_fechamento is counted. Grouping gives one row per description and
                // type, largest sum first, and SYSTEM_ID restricts it to this terminal.
                try (PreparedStatement Pstmt = conn.prepareStatement("select FORMA_PAG_DESC, FORMA_PAG_TIPO, SUM(CONTA_PAG_HIST_VALOR + CONTA_PAG_HIST_JURO) as VALOR from CONTAS_PAGAS inner join FORMAS_PAGAMENTO on CONTAS_PAGAS.CONTA_PAG_HIST_F_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID where CONTA_PAG_HIST_DATA between '" + df.format(data_ultimo_fechamento) + "' and '" + df.format(data_atual) + "' and CONTA_PAG_TERMINAL='" + Class_Variaveis_Caixa.SYSTEM_ID + "' group by FORMA_PAG_DESC, FORMA_PAG_TIPO order by VALOR desc");) {

                    try (var rs = Pstmt.executeQuery()) {
                        while (rs.next()) {
                            // Each group adds to saldo_total. A type equal to "VISTA" adds to
                            // total_vista and any other type adds to total_prazo, so saldo_total
                            // is their sum. For example, groups VISTA 150, PRAZO 80 and VISTA 0
                            // give 230, 150 and 80.
                            saldo_total = saldo_total + rs.getDouble(3);
                            if (rs.getString(2).equals("VISTA")) {
                                total_vista = total_vista + rs.getDouble(3);
                            } else {
                                total_prazo = total_prazo + rs.getDouble(3);
                            }

                            // Groups summing to zero or less are left out of the table but have
                            // already been added to the totals.
                            if (rs.getDouble(3) > 0) {
                                table.addRow(new Object[]{rs.getString(1), formatter.format(rs.getDouble(3))});
                            }
                        }

                        // Only the VISTA total is handed back; the PRAZO figure appears only in
                        // the table.
                        TOTAL = total_vista;
                        table.addRow(new Object[]{"SALDO DO PERÍODO", formatter.format(saldo_total)});
                        table.addRow(new Object[]{"TOTAL VISTA", formatter.format(total_vista)});
                        table.addRow(new Object[]{"TOTAL PRAZO", formatter.format(total_prazo)});
                    }
                }
            }

            // A new renderer is installed on every call, replacing the previous one, for columns
            // whose class resolves to Object.
            Interface_Fechamento_Caixa.Table_Pagamentos.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                    // The renderer reuses one component for every cell, so colour and font are
                    // reset per cell; otherwise a bold summary style would carry into the next
                    // cell. Selection is ignored and the background stays white.
                    setBackground(Color.WHITE);
                    setForeground(Color.BLACK);
                    setFont(new Font("Verdana", Font.PLAIN, 12));

                    // Style is chosen from column 0 of the row, so both cells of a summary row
                    // look alike.
                    String descricao = (String) table.getModel().getValueAt(row, 0);
                    switch (descricao) {
                        case "SALDO DO PERÍODO" -> {
                            setFont(new Font("Verdana", Font.BOLD, 12));
                        }
                        case "TOTAL VISTA" -> {
                            setForeground(Color.GREEN.darker());
                            setFont(new Font("Verdana", Font.BOLD, 12));
                        }
                        case "TOTAL PRAZO" -> {
                            setForeground(Color.RED.darker());
                            setFont(new Font("Verdana", Font.BOLD, 12));
                        }

                        default -> {
                            setForeground(Color.BLACK.darker());
                        }
                    }

                    setText((value == null) ? "" : value.toString());
                    return this;
                }
            });

        } catch (SQLException | ParseException e) {
            // If the failure happens mid-loop, rows already added stay in the table and 0.0 is
            // returned, because TOTAL is set only after the loop.
            Class_Save_Erros.Save_Erros("CAIXA", "CLASS_FECHAMENTO_CAIXA_PAGAMENTOS", e.toString());
            IbrOptionpane.Show(null, e.toString());
        }

        return TOTAL;
    }

}
