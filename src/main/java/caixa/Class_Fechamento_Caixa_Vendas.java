/*
 * Builds the sales summary for a till closing by totalling payments recorded since the last
 * closing on this terminal. Payments come from two sources, product sales and ticket sales, read
 * one after the other through separate connections into shared running totals and a list of
 * payment methods. The totals then fill Interface_Fechamento_Caixa.Table_Vendas, and a cell
 * renderer colours its summary rows. The caller gets back the at-sight total minus change as a
 * Double.
 */
package caixa;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Caixa;

/**
 * Stateless holder for Fluxo; everything it shares lives in local variables or the static table of
 * Interface_Fechamento_Caixa.
 */
public class Class_Fechamento_Caixa_Vendas {
    /**
     * Totals sales and ticket payments for this terminal since the last closing, fills
     * Table_Vendas and returns the cash-on-hand figure (at-sight total minus change). On SQL or
     * parse failure it logs, shows the error and returns whatever TOTAL held, normally 0.0; with no
     * connection it returns 0.0.
     */
    protected static Double Fluxo(Timestamp data_ultimo_fechamento) {
        // Stays 0.0 until the final assignment after both queries, so any early return or caught
        // exception yields 0.0.
        Double TOTAL = 0.0;

        try {

            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            NumberFormat formatter = NumberFormat.getCurrencyInstance();

            // The cast needs Table_Vendas to use a DefaultTableModel, otherwise a
            // ClassCastException is thrown; the rows are cleared first so repeated calls do not
            // pile up rows.
            DefaultTableModel table = (DefaultTableModel) Interface_Fechamento_Caixa.Table_Vendas.getModel();
            table.setNumRows(0);

            // Formatting and re-parsing with a seconds-only pattern drops the milliseconds, e.g.
            // 14:03:27.845 becomes 14:03:27.000, which is the upper bound of both queries.
            Timestamp data_atual = new Timestamp(df.parse(df.format(new Date())).getTime());

            Double saldo_total = 0.0;
            Double total_vista = 0.0;
            Double total_prazo = 0.0;
            Double troco = 0.0;
            Double dinheiro = 0.0;

            // Parallel lists kept index-aligned: list_fpag holds non-cash method names and
            // list_vpag their summed values at the same position.
            List<String> list_fpag = new ArrayList<>();
            List<Double> list_vpag = new ArrayList<>();

            // Try-with-resources closes this connection before the ticket query opens its own.
            try (var conn = Class_Conexao.GetConnection()) {
                // Null when the connection failed; Class_Conexao has logged and shown why.
                if (conn == null) {
                    return TOTAL;
                }

                // Sums sale payments per method description and type, only for sales with
                // situation 'AUT' on this terminal, largest totals first.
                try (PreparedStatement Pstmt = conn.prepareStatement("select FORMA_PAG_DESC, FORMA_PAG_TIPO, SUM(VENDA_F_PAG_VALOR) as VALOR from VENDAS_FORMAS_PAG "
                        + "inner join VENDAS on VENDAS_FORMAS_PAG.VENDA_ID = VENDAS.VENDA_ID "
                        + "inner join FORMAS_PAGAMENTO on VENDAS_FORMAS_PAG.VENDA_FORMA_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID "
                        + "where VENDA_DATA between ? and ? "
                        + "and VENDA_SITUACAO='AUT' "
                        + "and VENDA_TERMINAL=? "
                        + "group by FORMA_PAG_DESC, FORMA_PAG_TIPO "
                        + "order by VALOR desc")) {

                    // Both bounds go as timestamps; the bounds are inclusive, so a sale stamped
                    // exactly at the last closing falls in this period too.
                    Pstmt.setTimestamp(1, data_ultimo_fechamento);
                    Pstmt.setTimestamp(2, data_atual);
                    Pstmt.setString(3, Class_Variaveis_Caixa.SYSTEM_ID);

                    try (ResultSet rs = Pstmt.executeQuery()) {

                        while (rs.next()) {
                            // The description is upper-cased before comparing, so "Troco" or
                            // "troco" also count as change.
                            if (rs.getString(1).toUpperCase().equals("TROCO")) {
                                // The query groups by description and type, so change can arrive
                                // in several rows (another case or type); each one is added.
                                troco = troco + rs.getDouble(3);
                            } else {
                                saldo_total = saldo_total + rs.getDouble(3);

                                // The type test is exact and case-sensitive; any type other than
                                // "VISTA" is added to the credit total.
                                if (rs.getString(2).equals("VISTA")) {
                                    total_vista = total_vista + rs.getDouble(3);
                                } else {
                                    total_prazo = total_prazo + rs.getDouble(3);
                                }

                                // Only positive totals get a table row, but zero or negative ones
                                // still count in the sums above.
                                if (rs.getDouble(3) > 0) {
                                    if (!rs.getString(1).toUpperCase().equals("DINHEIRO")) {
                                        list_fpag.add(rs.getString(1));
                                        list_vpag.add(rs.getDouble(3));
                                    } else {
                                        dinheiro = rs.getDouble(3);
                                    }
                                }
                            }
                        }

                    }

                }

            }

            // If this second connection fails the method returns 0.0 with the table already
            // cleared, even though the sales query succeeded.
            try (var conn_ingressos = Class_Conexao.GetConnection()) {
                if (conn_ingressos == null) {
                    return TOTAL;
                }

                // Same aggregation for ticket payments; this query has no situation filter, so
                // every ticket sale in the range and terminal is summed.
                try (PreparedStatement Pstmt = conn_ingressos.prepareStatement("select FORMA_PAG_DESC, FORMA_PAG_TIPO, SUM(INGRESSO_FORMA_PAG_VALOR) as VALOR from INGRESSOS_FORMA_PAG "
                        + "inner join INGRESSOS_VENDA_GERAL on INGRESSOS_FORMA_PAG.INGRESSO_VENDA = INGRESSOS_VENDA_GERAL.INGRESSO_VENDA_ID "
                        + "inner join FORMAS_PAGAMENTO on INGRESSOS_FORMA_PAG.INGRESSO_FORMA_PAG_PAGAMENTO = FORMAS_PAGAMENTO.FORMA_PAG_ID "
                        + "where INGRESSO_VENDA_DATA between ? and ? "
                        + "and INGRESSO_VENDA_TERMINAL=? "
                        + "group by FORMA_PAG_DESC, FORMA_PAG_TIPO "
                        + "order by VALOR desc")) {

                    Pstmt.setTimestamp(1, data_ultimo_fechamento);
                    Pstmt.setTimestamp(2, data_atual);
                    Pstmt.setString(3, Class_Variaveis_Caixa.SYSTEM_ID);

                    try (ResultSet rs = Pstmt.executeQuery()) {

                        while (rs.next()) {
                            if (rs.getString(1).toUpperCase().equals("TROCO")) {
                                troco = troco + rs.getDouble(3);
                            } else {
                                saldo_total = saldo_total + rs.getDouble(3);

                                if (rs.getString(2).equals("VISTA")) {
                                    total_vista = total_vista + rs.getDouble(3);
                                } else {
                                    total_prazo = total_prazo + rs.getDouble(3);
                                }

                                if (rs.getDouble(3) > 0) {
                                    if (!rs.getString(1).toUpperCase().equals("DINHEIRO")) {
                                        // A method already listed from the sales query is merged
                                        // rather than repeated, e.g. PIX 100.00 from sales plus
                                        // PIX 30.00 from tickets shows as one PIX row of 130.00.
                                        if (list_fpag.contains(rs.getString(1))) {
                                            for (int i = 0; i < list_fpag.size(); i++) {
                                                if (list_fpag.get(i).equals(rs.getString(1))) {
                                                    list_vpag.set(i, list_vpag.get(i) + rs.getDouble(3));
                                                    break;
                                                }
                                            }
                                        } else {
                                            list_fpag.add(rs.getString(1));
                                            list_vpag.add(rs.getDouble(3));
                                        }
                                    } else {
                                        // Ticket cash adds to the sales cash so one DINHEIRO row
                                        // covers both sources.
                                        dinheiro = dinheiro + rs.getDouble(3);
                                    }
                                }
                            }
                        }

                    }

                }

            }

            // Row order is the non-cash methods as first seen (sales by value, then new ticket
            // methods), then the cash row, then four summary rows.
            for (int i = 0; i < list_fpag.size(); i++) {
                table.addRow(new Object[]{list_fpag.get(i), formatter.format(list_vpag.get(i))});
            }

            // Change is taken from cash, e.g. cash 200.00 with change 15.00 shows 185.00.
            table.addRow(new Object[]{"DINHEIRO", formatter.format(dinheiro - troco)});

            // The returned figure equals the TOTAL VISTA row, e.g. at-sight 500.00 minus change
            // 15.00 gives 485.00.
            TOTAL = total_vista - troco;
            // Gross movement across all methods, before change is subtracted.
            table.addRow(new Object[]{"TOTAL MOVIMENTAÇÕES", formatter.format(saldo_total)});
            table.addRow(new Object[]{"SALDO DO PERÍODO", formatter.format(saldo_total - troco)});
            table.addRow(new Object[]{"TOTAL VISTA", formatter.format(total_vista - troco)});
            table.addRow(new Object[]{"TOTAL PRAZO", formatter.format(total_prazo)});

            // A new renderer replaces the previous one on every call; it styles each cell by the
            // text in column 0 of that row, so both columns of a summary row share its colour and
            // font.
            Interface_Fechamento_Caixa.Table_Vendas.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                        boolean hasFocus, int row, int column) {
                    // Colours and font are reset first because the renderer component is reused
                    // across cells, and a style left from a previous cell would otherwise carry
                    // over.
                    setBackground(Color.WHITE);
                    setForeground(Color.BLACK);
                    setFont(new java.awt.Font("Verdana", Font.PLAIN, 12));
                    String descricao = (String) table.getModel().getValueAt(row, 0);
                    switch (descricao) {
                        case "TROCO" ->
                            setForeground(Color.RED.darker());
                        case "TOTAL MOVIMENTAÇÕES" ->
                            setForeground(Color.BLUE.darker());
                        case "SALDO DO PERÍODO" ->
                            setFont(new java.awt.Font("Verdana", Font.BOLD, 12));
                        case "TOTAL VISTA" -> {
                            setForeground(Color.GREEN.darker());
                            setFont(new java.awt.Font("Verdana", Font.BOLD, 12));
                        }
                        case "TOTAL PRAZO" -> {
                            setForeground(Color.RED.darker());
                            setFont(new java.awt.Font("Verdana", Font.BOLD, 12));
                        }
                        default ->
                            setForeground(Color.BLACK.darker());
                    }
                    // A null cell value renders as empty text instead of "null".
                    setText((value == null) ? "" : value.toString());
                    return this;
                }
            });

        } catch (SQLException | ParseException exception) {
            // Saves the error under the CAIXA module and this class's tag, then shows it in a
            // dialog with no parent window.
            Class_Save_Erros.Save_Erros("CAIXA", "CLASS_FECHAMENTO_CAIXA_VENDAS", exception.toString());
            IbrOptionpane.Show(null, exception.toString());

        }

        return TOTAL;
    }
}
