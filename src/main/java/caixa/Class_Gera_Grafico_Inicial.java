/*
 * Builds today's cash-flow view for the cash screen. It clears the chart panel and the table, then
 * looks up one terminal or all configured terminals in CONFIGURACOES and runs per-terminal sums
 * for today. Each terminal gets one formatted table row, and its figures are added to running
 * totals that become the slices of a pie chart. Grafico_Inicial opens the static connection and
 * closes it after the terminal loop; SUM runs every query on that connection, so it only works
 * while Grafico_Inicial holds it open. Failures are logged through Class_Save_Erros and shown in a
 * dialog.
 */
package caixa;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Caixa;

public class Class_Gera_Grafico_Inicial {

    /**
     * Static so that SUM can query through the connection Grafico_Inicial opened without receiving
     * it as a parameter.
     */
    private static Connection conn = null;

    protected static void Grafico_Inicial(){
        try{
            // Removes the previous chart first, so repeated runs replace the chart instead of
            // stacking new ones in the panel.
            Interface_Caixa.Panel_Grafico.removeAll();
            Interface_Caixa.Panel_Grafico.repaint();
            Interface_Caixa.Panel_Grafico.validate();
            DefaultTableModel table = (DefaultTableModel)Interface_Caixa.Table.getModel();
            // Empties the table so a rerun does not append a second copy of every terminal's row.
            table.setNumRows(0);
            // This slash format is only for display, in each row's last column and in the chart
            // title; SUM builds its own dotted date for the SQL literal.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

            String data = df.format(new Date());

            // Totals across every terminal processed; they feed only the pie chart, while each
            // table row shows one terminal's own figures.
            Double compras = 0., vendas = 0., servicos = 0., contas_recebidas = 0., contas_pagas = 0., saques = 0., depositos = 0.;
            
            conn = Class_Conexao.GetConnection();
            
            // With general access, every configured terminal is listed. Otherwise only the
            // terminal picked in txt_terminal is used, and at most one row is added.
            if(Class_Variaveis_Caixa.CON_ACES_CAIXA_FLUXO_GERAL == true){
                try (PreparedStatement Pstmt = conn.prepareStatement("select CONFIG_MAC, CONFIG_NAME_TERMINAL from CONFIGURACOES order by CONFIG_NAME_TERMINAL",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY,ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        while (rs.next()) {
                            // The CONFIG_MAC value is the key SUM matches, trimmed, against each
                            // table's terminal column; CONFIG_NAME_TERMINAL is only displayed.
                            String terminal = rs.getString(1);
                            String name = rs.getString(2);
                            // The third argument may carry extra conditions, because SUM appends
                            // "=?" to it. This one becomes "where COMPRA_FORMA_PAG='0' and
                            // COMPRA_TERMINAL=? and CAST(COMPRA_DT_SISTEMA as DATE) = '<today>'".
                            Double COMPRAS = SUM("COMPRA_VALOR_NOTA","COMPRAS","COMPRA_FORMA_PAG='0' and COMPRA_TERMINAL","COMPRA_DT_SISTEMA",terminal);
                            Double VENDAS = SUM("VENDA_F_PAG_VALOR","VENDAS inner join VENDAS_FORMAS_PAG on VENDAS.VENDA_ID = VENDAS_FORMAS_PAG.VENDA_ID inner join FORMAS_PAGAMENTO on VENDAS_FORMAS_PAG.VENDA_FORMA_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID","VENDA_SITUACAO='AUT' and FORMA_PAG_TIPO='VISTA' and VENDA_FORMA_PAG > 0 and VENDA_TERMINAL","VENDA_DATA",terminal);
                            // Ticket sales paid with a 'VISTA' payment type are added to the same
                            // sales figure.
                            VENDAS = VENDAS+SUM("INGRESSO_FORMA_PAG_VALOR","INGRESSOS_VENDA_GERAL inner join INGRESSOS_FORMA_PAG on INGRESSOS_VENDA_GERAL.INGRESSO_VENDA_ID = INGRESSOS_FORMA_PAG.INGRESSO_VENDA inner join FORMAS_PAGAMENTO on INGRESSOS_FORMA_PAG.INGRESSO_FORMA_PAG_PAGAMENTO = FORMAS_PAGAMENTO.FORMA_PAG_ID","FORMA_PAG_TIPO='VISTA' and INGRESSO_VENDA_TERMINAL","INGRESSO_VENDA_DATA",terminal);
                            // Uses the same join as the sales sum but takes only rows with
                            // VENDA_FORMA_PAG = 0, which are subtracted from sales. For example,
                            // VENDAS 150 and TROCO 20 give net sales of 130.
                            Double TROCO = SUM("VENDA_F_PAG_VALOR","VENDAS inner join VENDAS_FORMAS_PAG on VENDAS.VENDA_ID = VENDAS_FORMAS_PAG.VENDA_ID inner join FORMAS_PAGAMENTO on VENDAS_FORMAS_PAG.VENDA_FORMA_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID","VENDA_SITUACAO='AUT' and FORMA_PAG_TIPO='VISTA' and VENDA_FORMA_PAG = 0 and VENDA_TERMINAL","VENDA_DATA",terminal);
                            Double SERVICOS = SUM("OS_F_PAG_VALOR","ORDEM_SERVICO inner join ORDEM_SERVICO_FORMAS_PAG on ORDEM_SERVICO.OS_ID = ORDEM_SERVICO_FORMAS_PAG.OS_ID inner join FORMAS_PAGAMENTO on ORDEM_SERVICO_FORMAS_PAG.OS_FORMA_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID","OS_STATUS='Faturada' and FORMA_PAG_TIPO='VISTA' and OS_TERMINAL","OS_DATA_FATURAMENTO",terminal);
                            // Each figure costs two queries, one for the principal column and one
                            // for the interest column, added together.
                            Double CONTAS_RECEBIDAS = SUM("CONTA_REC_HIST_VALOR", "CONTAS_RECEBIDAS", "CONTA_REC_TERMINAL", "CONTA_REC_HIST_DATA", terminal)+
                                                      SUM("CONTA_REC_HIST_JURO","CONTAS_RECEBIDAS","CONTA_REC_TERMINAL","CONTA_REC_HIST_DATA",terminal);
                            Double CONTAS_PAGAS = SUM("CONTA_PAG_HIST_VALOR", "CONTAS_PAGAS", "CONTA_PAG_TERMINAL", "CONTA_PAG_HIST_DATA", terminal)+
                                                   SUM("CONTA_PAG_HIST_JURO","CONTAS_PAGAS","CONTA_PAG_TERMINAL","CONTA_PAG_HIST_DATA",terminal);
                            Double SAQUES = SUM("CAIXA_SAQ_VALOR","CAIXA_SAQUES","CAIXA_SAQ_TERMINAL", "CAIXA_SAQ_DATA", terminal);
                            Double DEPOSITOS = SUM("CAIXA_DEP_VALOR","CAIXA_DEPOSITOS","CAIXA_DEP_TERMINAL", "CAIXA_DEP_DATA", terminal);
                            // Purchases are still queried but are zeroed when the setting is "N".
                            // They then drop out of the totals, the row and SALDO alike.
                            if(Class_Variaveis_Caixa.COMPRAS_FLUXO_CAIXA.equals("N"))
                                COMPRAS = 0.;
                            compras += COMPRAS;
                            // The totals use net sales, so the "Vendas" slice matches the sales
                            // column in the rows.
                            vendas += VENDAS - TROCO;
                            servicos += SERVICOS;
                            contas_recebidas += CONTAS_RECEBIDAS;
                            contas_pagas += CONTAS_PAGAS;
                            saques += SAQUES;
                            depositos += DEPOSITOS;

                            // Inflows minus outflows for this terminal. For example, net sales 130
                            // + services 50 + received 40 + deposits 10 = 230; purchases 60 + paid
                            // 30 + withdrawals 20 = 110; SALDO = 120.
                            Double SALDO = (VENDAS-TROCO+SERVICOS+CONTAS_RECEBIDAS+DEPOSITOS)-(COMPRAS+CONTAS_PAGAS+SAQUES);

                            // The order of these values must match the table model's columns. The
                            // numbers are stored as strings with two decimals, formatted in the
                            // default locale.
                            table.addRow(new Object[]{name,String.format("%.02f", COMPRAS),String.format("%.02f",CONTAS_PAGAS),String.format("%.02f", SAQUES),String.format("%.02f", (VENDAS-TROCO)),String.format("%.02f",CONTAS_RECEBIDAS),String.format("%.02f", DEPOSITOS),String.format("%.02f", SERVICOS), String.format("%.02f", SALDO),data});

                        }
                    }
                }
            }else{
                try (PreparedStatement Pstmt = conn.prepareStatement("select CONFIG_MAC, CONFIG_NAME_TERMINAL from CONFIGURACOES where CONFIG_NAME_TERMINAL = ?",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY,ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
                    // String.valueOf turns a missing selection into "null", so no configuration
                    // row matches. The table then stays empty and every slice is zero.
                    Pstmt.setString(1, String.valueOf(Interface_Caixa.txt_terminal.getSelectedItem()));
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        // An if, not a while, so at most the first matching terminal is summed.
                        if(rs.next()) {
                            String terminal = rs.getString(1);
                            String name = rs.getString(2);
                            // Same queries and arithmetic as the general branch; any change to one
                            // branch has to be repeated in the other.
                            Double COMPRAS = SUM("COMPRA_VALOR_NOTA","COMPRAS","COMPRA_FORMA_PAG='0' and COMPRA_TERMINAL","COMPRA_DT_SISTEMA",terminal);
                            Double VENDAS = SUM("VENDA_F_PAG_VALOR","VENDAS inner join VENDAS_FORMAS_PAG on VENDAS.VENDA_ID = VENDAS_FORMAS_PAG.VENDA_ID inner join FORMAS_PAGAMENTO on VENDAS_FORMAS_PAG.VENDA_FORMA_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID","VENDA_SITUACAO='AUT' and FORMA_PAG_TIPO='VISTA' and VENDA_FORMA_PAG > 0 and VENDA_TERMINAL","VENDA_DATA",terminal);
                            VENDAS = VENDAS+SUM("INGRESSO_FORMA_PAG_VALOR","INGRESSOS_VENDA_GERAL inner join INGRESSOS_FORMA_PAG on INGRESSOS_VENDA_GERAL.INGRESSO_VENDA_ID = INGRESSOS_FORMA_PAG.INGRESSO_VENDA inner join FORMAS_PAGAMENTO on INGRESSOS_FORMA_PAG.INGRESSO_FORMA_PAG_PAGAMENTO = FORMAS_PAGAMENTO.FORMA_PAG_ID","FORMA_PAG_TIPO='VISTA' and INGRESSO_VENDA_TERMINAL","INGRESSO_VENDA_DATA",terminal);
                            Double TROCO = SUM("VENDA_F_PAG_VALOR","VENDAS inner join VENDAS_FORMAS_PAG on VENDAS.VENDA_ID = VENDAS_FORMAS_PAG.VENDA_ID inner join FORMAS_PAGAMENTO on VENDAS_FORMAS_PAG.VENDA_FORMA_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID","VENDA_SITUACAO='AUT' and FORMA_PAG_TIPO='VISTA' and VENDA_FORMA_PAG = 0 and VENDA_TERMINAL","VENDA_DATA",terminal);
                            Double SERVICOS = SUM("OS_F_PAG_VALOR","ORDEM_SERVICO inner join ORDEM_SERVICO_FORMAS_PAG on ORDEM_SERVICO.OS_ID = ORDEM_SERVICO_FORMAS_PAG.OS_ID inner join FORMAS_PAGAMENTO on ORDEM_SERVICO_FORMAS_PAG.OS_FORMA_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID","OS_STATUS='Faturada' and FORMA_PAG_TIPO='VISTA' and OS_TERMINAL","OS_DATA_FATURAMENTO",terminal);
                            Double CONTAS_RECEBIDAS = SUM("CONTA_REC_HIST_VALOR", "CONTAS_RECEBIDAS", "CONTA_REC_TERMINAL", "CONTA_REC_HIST_DATA", terminal)+
                                                      SUM("CONTA_REC_HIST_JURO","CONTAS_RECEBIDAS","CONTA_REC_TERMINAL","CONTA_REC_HIST_DATA",terminal);
                            Double CONTAS_PAGAS = SUM("CONTA_PAG_HIST_VALOR", "CONTAS_PAGAS", "CONTA_PAG_TERMINAL", "CONTA_PAG_HIST_DATA", terminal)+
                                                   SUM("CONTA_PAG_HIST_JURO","CONTAS_PAGAS","CONTA_PAG_TERMINAL","CONTA_PAG_HIST_DATA",terminal);
                            Double SAQUES = SUM("CAIXA_SAQ_VALOR","CAIXA_SAQUES","CAIXA_SAQ_TERMINAL", "CAIXA_SAQ_DATA", terminal);
                            Double DEPOSITOS = SUM("CAIXA_DEP_VALOR","CAIXA_DEPOSITOS","CAIXA_DEP_TERMINAL", "CAIXA_DEP_DATA", terminal);
                            if(Class_Variaveis_Caixa.COMPRAS_FLUXO_CAIXA.equals("N"))
                                COMPRAS = 0.;
                            compras += COMPRAS;
                            vendas += VENDAS - TROCO;
                            servicos += SERVICOS;
                            contas_recebidas += CONTAS_RECEBIDAS;
                            contas_pagas += CONTAS_PAGAS;
                            saques += SAQUES;
                            depositos += DEPOSITOS;

                            Double SALDO = (VENDAS-TROCO+SERVICOS+CONTAS_RECEBIDAS+DEPOSITOS)-(COMPRAS+CONTAS_PAGAS+SAQUES);

                            table.addRow(new Object[]{name,String.format("%.02f", COMPRAS),String.format("%.02f",CONTAS_PAGAS),String.format("%.02f", SAQUES),String.format("%.02f", (VENDAS-TROCO)),String.format("%.02f",CONTAS_RECEBIDAS),String.format("%.02f", DEPOSITOS),String.format("%.02f", SERVICOS), String.format("%.02f", SALDO),data});
                        }
                    }
                }
            }
            // Closed here, before the chart is built; SUM must not run after this point. If an
            // exception occurs earlier, this line is skipped and the catch closes it.
            conn.close();
            // Each slice takes one of the cross-terminal totals gathered above.
            DefaultPieDataset dataset = new DefaultPieDataset();    
            dataset.setValue("Compras", compras);
            dataset.setValue("Vendas", vendas);    
            dataset.setValue("Serviços", servicos);    
            dataset.setValue("Contas Recebidas", contas_recebidas);    
            dataset.setValue("Contas Pagas", contas_pagas);    
            dataset.setValue("Saques", saques);    
            dataset.setValue("Depósitos", depositos);    

            JFreeChart grafico
                    = ChartFactory.createPieChart("Fluxo do Caixa - "+data, dataset);
            
            PiePlot plotagem = ((PiePlot) grafico.getPlot());
            // Each label shows the slice name, its share formatted with "0.00%" and the amount
            // formatted with "#,##0.00" after "R$".
            plotagem.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} ({2}) \n  R$ {1}", new DecimalFormat("#,##0.00"), new DecimalFormat("0.00%")));
            plotagem.setLabelBackgroundPaint(new Color(255, 255, 255));
            plotagem.setBackgroundPaint(new Color(255, 255, 255));
            plotagem.setLabelPaint(new Color(0, 0, 0));
            plotagem.setLabelShadowPaint(new Color(0, 0, 0));
            plotagem.setSectionOutlinePaint(new Color(0, 0, 0));

            ChartPanel panel = new ChartPanel(grafico);
            Interface_Caixa.Panel_Grafico.add(panel);  
            // Validating after the add makes the panel lay out the new ChartPanel, because the
            // earlier validate ran while the panel was empty.
            Interface_Caixa.Panel_Grafico.validate();
            
        }catch(Exception ex){
            // Closes the connection if the failure happened before the normal close. Errors from
            // the close itself are ignored so that the original exception is the one logged and
            // shown.
            try{ if(conn != null) conn.close(); }catch(Exception e){ }
            ex.printStackTrace();
            Class_Save_Erros.Save_Erros("CAIXA", "CLASS_GERA_GRAFICO_INICIAL", ex.toString());
            IbrOptionpane.Show(null, ex.toString());
        }
    }
    
    /**
     * Builds the query by joining the column, table and condition fragments into the SQL text,
     * binds only the terminal, and compares the date column cast to DATE with today's date.
     * Returns 0 when no rows match, because SUM over no rows is SQL NULL and getDouble reads NULL
     * as 0. On any error it logs, shows a dialog and still returns 0, so the caller keeps going
     * with a zero for that figure.
     */
    private static Double SUM(String col,String table,String col_terminal,String col_date,String terminal){
        Double value = 0.;
        try{
            // Dotted day.month.year text used as the DATE literal in the query. It is computed
            // again on each call rather than passed in from the caller.
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            String data = df.format(new Date());
            try (PreparedStatement Pstmt = conn.prepareStatement("select sum("+col+") from "+table+" where "+col_terminal+"=? and CAST("+col_date+" as DATE) = '"+data+"'")) {
                // Trimmed so that padding on the stored terminal key does not stop the equality
                // match.
                Pstmt.setString(1, terminal.trim());
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if(rs.next()){
                        value = rs.getDouble(1);
                    }
                }
            }
        }catch(Exception ex){
            Class_Save_Erros.Save_Erros("CAIXA", "CLASS_GERA_GRAFICO_INICIAL", ex.toString());
            IbrOptionpane.Show(null, ex.toString());
        }
        return value;
    }
}
