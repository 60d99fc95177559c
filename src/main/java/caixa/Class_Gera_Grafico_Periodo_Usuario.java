/*
 * Builds a per-user cash-flow summary for a chosen date/time range, filling the cash screen's
 * table and drawing a pie chart of the category totals. Grafico_Periodo reads the range and
 * optional user from Interface_Caixa's fields, clears the previous table rows and chart, and
 * queries the users to report on. For each user it calls SUM once or twice per category, adds one
 * table row and accumulates the category totals. SUM runs its queries on the static connection
 * that Grafico_Periodo opens, so it can only be called while that connection is open; it reads the
 * same date/time fields to build its own range. After the loop the connection is closed and the
 * totals become the slices of a JFreeChart pie chart placed in Panel_Grafico.
 */
package caixa;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Caixa;

public class Class_Gera_Grafico_Periodo_Usuario {

    /**
     * Shared by Grafico_Periodo and SUM: opened by Grafico_Periodo before the user loop and closed
     * after it, or in its catch.
     */
    private static Connection conn = null;

    /**
     * Recomputes the report from the current screen fields on each call; every failure inside is
     * logged and shown in a dialog rather than thrown to the caller.
     */
    protected static void Grafico_Periodo() {

        try {

            // Removes the chart from the previous run so repeated calls do not stack chart panels.
            Interface_Caixa.Panel_Grafico.removeAll();
            Interface_Caixa.Panel_Grafico.repaint();
            Interface_Caixa.Panel_Grafico.validate();

            DefaultTableModel table = (DefaultTableModel) Interface_Caixa.Table.getModel();
            // Clears earlier rows; each user found below adds exactly one row.
            table.setNumRows(0);

            SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");

            // Built only for display in the table's interval column and the chart title; SUM
            // builds its own timestamps for the queries.
            String data_inicial = date.format(Interface_Caixa.txt_data_inicial.getDate()) + " " + time.format(Interface_Caixa.txt_hora_inicial.getValue());
            String data_final = date.format(Interface_Caixa.txt_data_final.getDate()) + " " + time.format(Interface_Caixa.txt_hora_final.getValue());

            //<editor-fold defaultstate="collapsed" desc="TOTAIS">
            Double compras = 0.00;
            // Running totals over all listed users, used only for the pie slices.
            Double vendas = 0.00;
            Double servicos = 0.00;
            Double contas_recebidas = 0.00;
            Double contas_pagas = 0.00;
            Double saques = 0.00;
            Double depositos = 0.00;
            //</editor-fold>

            String sql;
            String Vendedor = null;

            // Index 0 of the user combo means all users. Any other item's text is split at its
            // first dot, and the trimmed part before it is taken as the user id, so "12. X" gives
            // "12"; an item without a dot makes substring throw, which lands in the outer catch.
            if (Interface_Caixa.txt_usuario.getSelectedIndex() > 0) {

                int index = String.valueOf(Interface_Caixa.txt_usuario.getSelectedItem()).indexOf(".");

                Vendedor = String.valueOf(Interface_Caixa.txt_usuario.getSelectedItem()).substring(0, index).trim();

                sql = "select USER_ID, USER_NAME from USERS where USER_ID=?";

            } else {

                sql = "select USER_ID, USER_NAME from USERS order by USER_NAME";

            }//FIM DA CONDIÇÃO

            conn = Class_Conexao.GetConnection();

            // A scrollable, read-only cursor is requested, though the loop only moves forward with
            // next.
            try (PreparedStatement statement = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {

                // Only the single-user query has a placeholder, so the id is bound only in that
                // case.
                if (Vendedor != null) {
                    statement.setString(1, Vendedor);
                }

                try (ResultSet rs = statement.executeQuery()) {

                    while (rs.next()) {

                        String id = rs.getString(1);
                        // SUM appends "=?" to its third argument, so extra filters are written
                        // before the user column, for example "COMPRA_FORMA_PAG='0' and
                        // COMPRA_USER_ID" becomes "COMPRA_FORMA_PAG='0' and COMPRA_USER_ID=?" in
                        // the where clause.
                        String name = rs.getString(2);

                        //<editor-fold defaultstate="collapsed" desc="COMPRAS">
                        Double COMPRAS = SUM("COMPRA_VALOR_NOTA", "COMPRAS", "COMPRA_FORMA_PAG='" + "0" + "' and COMPRA_USER_ID", "COMPRA_DT_SISTEMA", id);
                        //</editor-fold>

                        //<editor-fold defaultstate="collapsed" desc="VENDAS">
                        Double VENDAS = SUM("VENDA_F_PAG_VALOR", "VENDAS "
                                + "inner join VENDAS_FORMAS_PAG on VENDAS.VENDA_ID = VENDAS_FORMAS_PAG.VENDA_ID "
                                + "inner join FORMAS_PAGAMENTO on VENDAS_FORMAS_PAG.VENDA_FORMA_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID",
                                "VENDA_SITUACAO='" + "AUT" + "'"
                                + " and FORMA_PAG_TIPO='" + "VISTA" + "'"
                                + " and VENDA_FORMA_PAG > 0"
                                + " and VENDA_USER_ID",
                                "VENDA_DATA", id);

                        // Ticket sales paid by VISTA payment forms are added to the sales from the
                        // VENDAS tables, filtered on their own user and date columns.
                        VENDAS = VENDAS + SUM("INGRESSO_FORMA_PAG_VALOR", "INGRESSOS_VENDA_GERAL "
                                + "inner join INGRESSOS_FORMA_PAG on INGRESSOS_VENDA_GERAL.INGRESSO_VENDA_ID = INGRESSOS_FORMA_PAG.INGRESSO_VENDA "
                                + "inner join FORMAS_PAGAMENTO on INGRESSOS_FORMA_PAG.INGRESSO_FORMA_PAG_PAGAMENTO = FORMAS_PAGAMENTO.FORMA_PAG_ID",
                                "FORMA_PAG_TIPO='" + "VISTA" + "'"
                                + " and INGRESSO_VENDA_USER",
                                "INGRESSO_VENDA_DATA", id);
                        //</editor-fold>

                        //<editor-fold defaultstate="collapsed" desc="TROCO">
                        Double TROCO = SUM("VENDA_F_PAG_VALOR", "VENDAS "
                                + "inner join VENDAS_FORMAS_PAG on VENDAS.VENDA_ID = VENDAS_FORMAS_PAG.VENDA_ID "
                                + "inner join FORMAS_PAGAMENTO on VENDAS_FORMAS_PAG.VENDA_FORMA_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID",
                                "VENDA_SITUACAO='" + "AUT" + "'"
                                + " and FORMA_PAG_TIPO='" + "VISTA" + "'"
                                + " and VENDA_FORMA_PAG = 0"
                                + " and VENDA_USER_ID",
                                "VENDA_DATA", id);
                        //</editor-fold>

                        //<editor-fold defaultstate="collapsed" desc="SERVICOS">
                        Double SERVICOS = SUM("OS_F_PAG_VALOR", "ORDEM_SERVICO "
                                + "inner join ORDEM_SERVICO_FORMAS_PAG on ORDEM_SERVICO.OS_ID = ORDEM_SERVICO_FORMAS_PAG.OS_ID "
                                + "inner join FORMAS_PAGAMENTO on ORDEM_SERVICO_FORMAS_PAG.OS_FORMA_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID",
                                "OS_STATUS='" + "Faturada" + "'"
                                + " and FORMA_PAG_TIPO='" + "VISTA" + "'"
                                + " and OS_USER_ID",
                                "OS_DATA_FATURAMENTO", id);
                        //</editor-fold>

                        //<editor-fold defaultstate="collapsed" desc="CONTAS_RECEBIDAS">
                        Double CONTAS_RECEBIDAS = SUM("CONTA_REC_HIST_VALOR", "CONTAS_RECEBIDAS", "CONTA_REC_HIST_USER", "CONTA_REC_HIST_DATA", id) + SUM("CONTA_REC_HIST_JURO", "CONTAS_RECEBIDAS", "CONTA_REC_HIST_USER", "CONTA_REC_HIST_DATA", id);
                        //</editor-fold>

                        //<editor-fold defaultstate="collapsed" desc="CONTAS_PAGAS">
                        Double CONTAS_PAGAS = SUM("CONTA_PAG_HIST_VALOR", "CONTAS_PAGAS", "CONTA_PAG_HIST_USER", "CONTA_PAG_HIST_DATA", id) + SUM("CONTA_PAG_HIST_JURO", "CONTAS_PAGAS", "CONTA_PAG_HIST_USER", "CONTA_PAG_HIST_DATA", id);
                        //</editor-fold>

                        //<editor-fold defaultstate="collapsed" desc="SAQUES">
                        Double SAQUES = SUM("CAIXA_SAQ_VALOR", "CAIXA_SAQUES", "CAIXA_SAQ_USER", "CAIXA_SAQ_DATA", id);
                        //</editor-fold>

                        //<editor-fold defaultstate="collapsed" desc="DEPOSITOS">
                        Double DEPOSITOS = SUM("CAIXA_DEP_VALOR", "CAIXA_DEPOSITOS", "CAIXA_DEP_USER", "CAIXA_DEP_DATA", id);
                        //</editor-fold>

                        //<editor-fold defaultstate="collapsed" desc="CALCULOS">
                        if (Class_Variaveis_Caixa.COMPRAS_FLUXO_CAIXA.equals("N")) {
                            // The purchase sum is still queried, but with COMPRAS_FLUXO_CAIXA set
                            // to "N" it is zeroed here, so it leaves the totals, the row and the
                            // balance.
                            COMPRAS = 0.00;
                        }
                        
                        // Prints gross sales for the user to standard output, before the TROCO
                        // amount is subtracted.
                        System.out.println("VENDAS "+VENDAS);

                        compras = compras + COMPRAS;
                        // Sales rows with VENDA_FORMA_PAG > 0 are summed as VENDAS and rows with
                        // VENDA_FORMA_PAG = 0 as TROCO, so net sales are their difference; for
                        // example 500.00 - 20.00 gives 480.00.
                        vendas = vendas + (VENDAS - TROCO);
                        servicos = servicos + SERVICOS;
                        contas_recebidas = contas_recebidas + CONTAS_RECEBIDAS;
                        contas_pagas = contas_pagas + CONTAS_PAGAS;
                        saques = saques + SAQUES;
                        depositos = depositos + DEPOSITOS;

                        // Money in minus money out for this user: with net sales 480, services
                        // 100, receipts 50, deposits 30, purchases 200, payments 40 and
                        // withdrawals 60, the balance is 660 - 300 = 360.
                        Double SALDO = (VENDAS - TROCO) + SERVICOS + CONTAS_RECEBIDAS + DEPOSITOS - (COMPRAS + CONTAS_PAGAS + SAQUES);
                        //</editor-fold>

                        table.addRow(new Object[]{

                            name,                                                                                                       //usuario
                            String.format("%.02f", COMPRAS),                                                                            //compras_avista
                            String.format("%.02f", CONTAS_PAGAS),                                                                       //contas_pagas
                            String.format("%.02f", SAQUES),                                                                             //saques
                            String.format("%.02f", (VENDAS - TROCO)),                                                                   //vendas_avista
                            String.format("%.02f", CONTAS_RECEBIDAS),                                                                   //contas_recebidas
                            String.format("%.02f", DEPOSITOS),                                                                          //depositos
                            String.format("%.02f", SERVICOS),                                                                           //servicos_avista
                            String.format("%.02f", SALDO),                                                                              //saldo
                            data_inicial + " - " + data_final                                                                           //intervalo_datas

                        });

                    }//FIM DO WHILE

                }//FIM DO RESULTSET

            }//FIM DO PREPARED STATEMENT

            // If an exception escapes the loop, control jumps to the catch, which closes the
            // connection in place of this line.
            conn.close();

            // Each slice is a category total summed over every user row added above.
            DefaultPieDataset dataset = new DefaultPieDataset();
            dataset.setValue("Compras", compras);
            dataset.setValue("Vendas", vendas);
            dataset.setValue("Serviços", servicos);
            dataset.setValue("Contas Recebidas", contas_recebidas);
            dataset.setValue("Contas Pagas", contas_pagas);
            dataset.setValue("Saques", saques);
            dataset.setValue("Depósitos", depositos);

            JFreeChart grafico = ChartFactory.createPieChart("Fluxo do Caixa - " + data_inicial + " até " + data_final, dataset);

            PiePlot plotagem = (PiePlot) grafico.getPlot();

            // Each label shows the category name, its share of the pie as a percentage with two
            // decimals, and its amount grouped in thousands with two decimals.
            plotagem.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} ({2}) \n  R$ {1}", new DecimalFormat("#,##0.00"), new DecimalFormat("0.00%")));
            plotagem.setLabelBackgroundPaint(new Color(255, 255, 255));
            plotagem.setBackgroundPaint(new Color(255, 255, 255));
            plotagem.setLabelPaint(new Color(0, 0, 0));
            plotagem.setLabelShadowPaint(new Color(0, 0, 0));
            plotagem.setSectionOutlinePaint(new Color(0, 0, 0));

            // The chart is wrapped in a ChartPanel and the container is revalidated so the new
            // component is laid out.
            ChartPanel panel = new ChartPanel(grafico);
            Interface_Caixa.Panel_Grafico.add(panel);
            Interface_Caixa.Panel_Grafico.validate();

        } catch (Exception e) {

            // Closes the connection if it was opened; a failure while closing is ignored so the
            // original error is still logged and shown.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
            }

            // Records the error under the module and class names, then shows its text to the user.
            Class_Save_Erros.Save_Erros("CAIXA", "CLASS_GERA_GRAFICO_PERIODO_USUARIO", e.toString());
            IbrOptionpane.Show(null, e.toString());

        }//FIM DO TRY CATCH

    }

    //<editor-fold defaultstate="collapsed" desc="SOMA DOS VALORES">
    private static Double SUM(String col, String table, String col_user, String col_date, String user_id) {

        // Stays 0.00 when the query fails; a SUM over no rows returns SQL NULL, which getDouble
        // also reads as 0.
        Double value = 0.00;

        try {

            // The screen date and time are formatted and parsed back into one Date, so
            // Timestamp.toString can write them as yyyy-mm-dd hh:mm:ss.f literals in the query.
            SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

            Timestamp data_inicial = new Timestamp(format.parse(date.format(Interface_Caixa.txt_data_inicial.getDate()) + " " + time.format(Interface_Caixa.txt_hora_inicial.getValue())).getTime());
            Timestamp data_final = new Timestamp(format.parse(date.format(Interface_Caixa.txt_data_final.getDate()) + " " + time.format(Interface_Caixa.txt_hora_final.getValue())).getTime());

            // Runs "select sum(col) from table where col_user=? and col_date between start and
            // end"; between includes both the start and the end instant.
            try (PreparedStatement statement = conn.prepareStatement("select sum(" + col + ") from " + table + " where " + col_user + "=? and " + col_date + " between '" + data_inicial + "' and '" + data_final + "'")) {

                // The user id is trimmed before binding, so surrounding spaces in the value passed
                // in do not affect the match.
                statement.setString(1, user_id.trim());

                try (ResultSet rs = statement.executeQuery()) {

                    // An aggregate query without group by returns a single row, so only the first
                    // row is read.
                    if (rs.next()) {

                        value = rs.getDouble(1);

                    }

                }

            }

        } catch (ParseException | SQLException e) {

            // Each failing call logs and shows its own dialog, then returns 0.00, so the caller
            // keeps going with that category counted as zero.
            Class_Save_Erros.Save_Erros("CAIXA", "CLASS_GERA_GRAFICO_PERIODO_USUARIO", e.toString());
            IbrOptionpane.Show(null, e.toString());

        }//FIM DO TRY CATCH

        return value;

    }

    //</editor-fold>

}
