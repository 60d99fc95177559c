/*
 * Builds a cash-flow report for a chosen date and time window. It lists one table row per terminal
 * from CONFIGURACOES, and draws one pie chart of the totals across all listed terminals.
 * Grafico_Periodo opens a connection into the static conn field, and for each terminal calls SUM
 * once per category. So SUM depends on conn being open and must only run inside that loop, before
 * the close. Both methods read the period straight from the date and time fields of
 * Interface_Caixa.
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

public class Class_Gera_Grafico_Periodo_Terminal {

    /**
     * Shared by both methods: opened in Grafico_Periodo and used by every SUM call until it is
     * closed after the terminal loop or in the catch block.
     */
    private static Connection conn = null;

    protected static void Grafico_Periodo() {

        try {
            // Removes the previous chart and repaints, so a rerun does not stack a second chart in
            // the panel.
            Interface_Caixa.Panel_Grafico.removeAll();
            Interface_Caixa.Panel_Grafico.repaint();
            Interface_Caixa.Panel_Grafico.validate();

            DefaultTableModel table = (DefaultTableModel) Interface_Caixa.Table.getModel();
            // Clears the previous rows; rows are then added one per terminal returned by the
            // query.
            table.setNumRows(0);

            SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
            // Display-only text for the last table column and the chart title; SUM builds its own
            // Timestamp range from the same fields.
            String data_inicial = date.format(Interface_Caixa.txt_data_inicial.getDate()) + " " + time.format(Interface_Caixa.txt_hora_inicial.getValue());
            String data_final = date.format(Interface_Caixa.txt_data_final.getDate()) + " " + time.format(Interface_Caixa.txt_hora_final.getValue());

            // Running totals across all terminals, used only for the pie chart; each starts at
            // zero so a query returning no terminals gives an all-zero chart.
            Double compras = 0.0;
            Double vendas = 0.0;
            Double servicos = 0.0;
            Double contas_recebidas = 0.0;
            Double contas_pagas = 0.0;
            Double saques = 0.0;
            Double depositos = 0.0;

            String sql;
            //NOME DO TERMINAL FILTRADO (NULL = TODOS)
            String filtro_terminal = null;
            // Index 0 of the terminal combo means every terminal, which leaves filtro_terminal
            // null so no parameter is bound.
            if (Interface_Caixa.txt_terminal.getSelectedIndex() > 0) {
                sql = "select CONFIG_MAC, CONFIG_NAME_TERMINAL from CONFIGURACOES where CONFIG_NAME_TERMINAL=?";
                filtro_terminal = String.valueOf(Interface_Caixa.txt_terminal.getSelectedItem()).trim();
            } else {
                sql = "select CONFIG_MAC, CONFIG_NAME_TERMINAL from CONFIGURACOES order by CONFIG_NAME_TERMINAL";
            }

            //SE VARIÁVEL FALSE
            if (!Class_Variaveis_Caixa.CON_ACES_CAIXA_FLUXO_GERAL) {
                // When the general-flow permission is false, this overrides the choice above, so
                // the query is always limited to the selected terminal, even when index 0 is
                // selected.
                sql = "select CONFIG_MAC, CONFIG_NAME_TERMINAL from CONFIGURACOES where CONFIG_NAME_TERMINAL=?";
                filtro_terminal = String.valueOf(Interface_Caixa.txt_terminal.getSelectedItem());
            }

            conn = Class_Conexao.GetConnection();
            try (PreparedStatement Pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
                if (filtro_terminal != null) {
                    Pstmt.setString(1, filtro_terminal);
                }
                try (ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()) {

                        // The first column, CONFIG_MAC, is the key passed to SUM and matched
                        // against each table's terminal column; the second is only shown in the
                        // row.
                        String terminal = rs.getString(1);
                        String name = rs.getString(2);

                        // The col_terminal argument may carry extra conditions ending in the
                        // terminal column, because SUM appends "=?"; here the result is
                        // "COMPRA_FORMA_PAG='0' and COMPRA_TERMINAL=?".
                        Double COMPRAS = SUM("COMPRA_VALOR_NOTA", "COMPRAS", "COMPRA_FORMA_PAG='0' and COMPRA_TERMINAL", "COMPRA_DT_SISTEMA", terminal);

                        //VENDAS AVISTA
                        Double VENDAS = SUM("VENDA_F_PAG_VALOR", "VENDAS "
                                + "inner join VENDAS_FORMAS_PAG on VENDAS.VENDA_ID = VENDAS_FORMAS_PAG.VENDA_ID "
                                + "inner join FORMAS_PAGAMENTO on VENDAS_FORMAS_PAG.VENDA_FORMA_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID",
                                "VENDA_SITUACAO='AUT' and FORMA_PAG_TIPO='VISTA' and VENDA_FORMA_PAG > 0 and VENDA_TERMINAL", "VENDA_DATA", terminal);

                        //INGRESSO A VISTA
                        VENDAS += SUM("INGRESSO_FORMA_PAG_VALOR", "INGRESSOS_VENDA_GERAL "
                                + "inner join INGRESSOS_FORMA_PAG on INGRESSOS_VENDA_GERAL.INGRESSO_VENDA_ID = INGRESSOS_FORMA_PAG.INGRESSO_VENDA "
                                + "inner join FORMAS_PAGAMENTO on INGRESSOS_FORMA_PAG.INGRESSO_FORMA_PAG_PAGAMENTO = FORMAS_PAGAMENTO.FORMA_PAG_ID",
                                "FORMA_PAG_TIPO='VISTA' and INGRESSO_VENDA_TERMINAL", "INGRESSO_VENDA_DATA", terminal);

                        //TROCO ESTA INCLUSO
                        Double TROCO = SUM("VENDA_F_PAG_VALOR", "VENDAS "
                                + "inner join VENDAS_FORMAS_PAG on VENDAS.VENDA_ID = VENDAS_FORMAS_PAG.VENDA_ID "
                                + "inner join FORMAS_PAGAMENTO on VENDAS_FORMAS_PAG.VENDA_FORMA_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID",
                                "VENDA_SITUACAO='AUT' and FORMA_PAG_TIPO='VISTA' and VENDA_FORMA_PAG = 0 and VENDA_TERMINAL", "VENDA_DATA", terminal);

                        // Only service orders with status Faturada paid by a VISTA payment type
                        // count, and the period is matched on the billing date.
                        Double SERVICOS = SUM("OS_F_PAG_VALOR", "ORDEM_SERVICO "
                                + "inner join ORDEM_SERVICO_FORMAS_PAG on ORDEM_SERVICO.OS_ID = ORDEM_SERVICO_FORMAS_PAG.OS_ID "
                                + "inner join FORMAS_PAGAMENTO on ORDEM_SERVICO_FORMAS_PAG.OS_FORMA_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID",
                                "OS_STATUS='Faturada' and FORMA_PAG_TIPO='VISTA' and OS_TERMINAL", "OS_DATA_FATURAMENTO", terminal);

                        // Principal and interest are summed by two separate queries over the same
                        // rows and then added together.
                        Double CONTAS_RECEBIDAS = SUM("CONTA_REC_HIST_VALOR", "CONTAS_RECEBIDAS", "CONTA_REC_TERMINAL", "CONTA_REC_HIST_DATA", terminal) + SUM("CONTA_REC_HIST_JURO", "CONTAS_RECEBIDAS", "CONTA_REC_TERMINAL", "CONTA_REC_HIST_DATA", terminal);
                        Double CONTAS_PAGAS = SUM("CONTA_PAG_HIST_VALOR", "CONTAS_PAGAS", "CONTA_PAG_TERMINAL", "CONTA_PAG_HIST_DATA", terminal) + SUM("CONTA_PAG_HIST_JURO", "CONTAS_PAGAS", "CONTA_PAG_TERMINAL", "CONTA_PAG_HIST_DATA", terminal);
                        Double SAQUES = SUM("CAIXA_SAQ_VALOR", "CAIXA_SAQUES", "CAIXA_SAQ_TERMINAL", "CAIXA_SAQ_DATA", terminal);
                        Double DEPOSITOS = SUM("CAIXA_DEP_VALOR", "CAIXA_DEPOSITOS", "CAIXA_DEP_TERMINAL", "CAIXA_DEP_DATA", terminal);

                        // With the purchases setting "N", purchases are zeroed before they reach
                        // the totals, the balance and the table row.
                        if (Class_Variaveis_Caixa.COMPRAS_FLUXO_CAIXA.equals("N")) {
                            COMPRAS = 0.0;
                        }

                        //SOMAR TUDO
                        compras += COMPRAS;
                        // Sales net of change: the TROCO query picks VENDA_FORMA_PAG = 0 rows, so
                        // sales of 500.00 with 50.00 change add 450.00.
                        vendas += (VENDAS - TROCO);
                        servicos += SERVICOS;
                        contas_recebidas += CONTAS_RECEBIDAS;
                        contas_pagas += CONTAS_PAGAS;
                        saques += SAQUES;
                        depositos += DEPOSITOS;

                        //SALDO
                        Double SALDO = ((VENDAS - TROCO) + SERVICOS + CONTAS_RECEBIDAS + DEPOSITOS) - (COMPRAS + CONTAS_PAGAS + SAQUES);

                        // The cell order must match the column order of Interface_Caixa.Table:
                        // name, purchases, bills paid, withdrawals, net sales, bills received,
                        // deposits, services, balance, period.
                        table.addRow(new Object[]{
                            name,
                            String.format("%.02f", COMPRAS),
                            String.format("%.02f", CONTAS_PAGAS),
                            String.format("%.02f", SAQUES),
                            String.format("%.02f", (VENDAS - TROCO)),
                            String.format("%.02f", CONTAS_RECEBIDAS),
                            String.format("%.02f", DEPOSITOS),
                            String.format("%.02f", SERVICOS),
                            String.format("%.02f", SALDO),
                            data_inicial + " - " + data_final
                        });
                    }
                }
            }
            // This close is skipped when an exception is thrown above, and the catch closes the
            // connection.
            conn.close();

            if (Class_Variaveis_Caixa.COMPRAS_FLUXO_CAIXA.equals("N")) {
                compras = 0.0;
            }

            //DESENHAR GRAFICO
            DefaultPieDataset dataset = new DefaultPieDataset();
            // Each category keeps its slice even when its total is zero.
            dataset.setValue("Compras", compras);
            dataset.setValue("Vendas", vendas);
            dataset.setValue("Serviços", servicos);
            dataset.setValue("Contas Recebidas", contas_recebidas);
            dataset.setValue("Contas Pagas", contas_pagas);
            dataset.setValue("Saques", saques);
            dataset.setValue("Depósitos", depositos);

            JFreeChart grafico = ChartFactory.createPieChart("Fluxo do Caixa - " + data_inicial + " até " + data_final, dataset);
            PiePlot plotagem = (PiePlot) grafico.getPlot();

            // Labels show the category, its share of the whole and its value, e.g. Vendas (45.00%)
            // with R$ 1,234.50 on the next line; the separators follow the default locale.
            plotagem.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} ({2}) \n  R$ {1}", new DecimalFormat("#,##0.00"), new DecimalFormat("0.00%")));

            //CORES
            plotagem.setLabelBackgroundPaint(new Color(255, 255, 255));
            plotagem.setBackgroundPaint(new Color(255, 255, 255));
            plotagem.setLabelPaint(new Color(0, 0, 0));
            plotagem.setLabelShadowPaint(new Color(0, 0, 0));
            plotagem.setSectionOutlinePaint(new Color(0, 0, 0));

            //CRIA O PAINEL PARA COLOCAR NO JPANEL
            ChartPanel panel = new ChartPanel(grafico);

            //COLOCA NO JPANEL
            Interface_Caixa.Panel_Grafico.add(panel);
            // Without validate the newly added ChartPanel would not be laid out and shown.
            Interface_Caixa.Panel_Grafico.validate();
        } catch (Exception e) {
            // Any failure in the whole report lands here: the chart is not drawn, rows added
            // before the failure stay in the table, and the shared connection is closed.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
            }
            Class_Save_Erros.Save_Erros("CAIXA", "CLASS_GERA_GRAFICO_PERIODO_TERMINAL", e.toString());
            IbrOptionpane.Show(null, e.toString());
        }

    }

    //METODO PARA SOMAR
    private static Double SUM(String col, String table, String col_terminal, String col_date, String terminal) {

        // Stays 0.0 when the query fails or finds no rows, so a failed category counts as zero in
        // every total.
        Double value = 0.0;

        try {

            SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

            // The picker date and time are joined as text and parsed back into a Timestamp, so the
            // date part and the time part come from separate widgets.
            Timestamp data_inicial = new Timestamp(format.parse(date.format(Interface_Caixa.txt_data_inicial.getDate()) + " " + time.format(Interface_Caixa.txt_hora_inicial.getValue())).getTime());
            Timestamp data_final = new Timestamp(format.parse(date.format(Interface_Caixa.txt_data_final.getDate()) + " " + time.format(Interface_Caixa.txt_hora_final.getValue())).getTime());

            // The Timestamps are embedded as literals through Timestamp.toString, in the form
            // yyyy-mm-dd hh:mm:ss.fffffffff; BETWEEN includes both ends, and col, table and
            // col_terminal are inserted as raw SQL text.
            try (PreparedStatement Pstmt = conn.prepareStatement("select sum(" + col + ") from " + table + " where " + col_terminal + "=? and " + col_date + " between '" + data_inicial + "' and '" + data_final + "'")) {
                // trim removes padding from the CONFIG_MAC value before it is matched.
                Pstmt.setString(1, terminal.trim());
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()) {
                        // SQL SUM over no matching rows gives NULL, which getDouble returns as 0.
                        value = rs.getDouble(1);
                    }
                }
            }
        } catch (ParseException | SQLException e) {
            // The error is logged and shown here and not rethrown, so the calling loop goes on
            // with a zero for this category.
            Class_Save_Erros.Save_Erros("CAIXA", "CLASS_GERA_GRAFICO_PERIODO_TERMINAL", e.toString());
            IbrOptionpane.Show(null, e.toString());
        }
        return value;
    }

}
