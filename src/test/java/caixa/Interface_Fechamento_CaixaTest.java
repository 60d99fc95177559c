/*
 * Fills the database with movements, opens the cash closing screen and compares each of its tables
 * and its balance label with expected rows. Amounts are formatted as currency in the default
 * locale, so expected and shown text follow the same locale. Clicking the closing button writes a
 * CAIXA_FECHAMENTOS row, and the next period starts from the last closing of this terminal. The
 * closing report is also filled from a stored row to check its text.
 */
package caixa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.awt.HeadlessException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JLabel;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JRPrintText;

import org.junit.jupiter.api.Test;

import variaveis.Class_Variaveis_Caixa;

/** The cash closing screen and its report. */
class Interface_Fechamento_CaixaTest extends Teste_Base {

    static final NumberFormat M = NumberFormat.getCurrencyInstance();

    /**
     * The tables are static fields of Interface_Fechamento_Caixa, read through the class rather
     * than through the returned screen.
     */
    static Interface_Fechamento_Caixa abre(Interface_Caixa caixa) {
        clica(caixa, "Fechamento do Caixa");
        return componente(caixa, Interface_Fechamento_Caixa.class, null);
    }

    static List<String> r(String descricao, double valor) {
        return List.of(descricao, M.format(valor));
    }

    @Test
    void fechamento_mostra_o_periodo_grava_e_recomeca_dele() throws Exception {
        movimentos(HA_UMA_HORA);
        Interface_Caixa caixa = new Interface_Caixa();
        // TOTAL MOVIMENTAÇÕES counts payments before change, 150 + 30 + 80 + 20 = 280, and the
        // period balance takes the 20 of change back off, giving 260.
        Interface_Fechamento_Caixa tela = abre(caixa);
        // Debit of sale and ticket in one row; change netted from cash and the at-sight total.
        assertEquals(List.of(r("CARTAO DE CREDITO", 80), r("CARTAO DE DEBITO", 50), r("DINHEIRO", 130), r("TOTAL MOVIMENTA\u00c7\u00d5ES", 280),
                r("SALDO DO PER\u00cdODO", 260), r("TOTAL VISTA", 180), r("TOTAL PRAZO", 80)), linhas(Interface_Fechamento_Caixa.Table_Vendas));
        // Purchases show no per-form rows: the one with '0' counts at sight (40) and the one with
        // '3' on term (99), together 139.
        assertEquals(List.of(r("SALDO DO PER\u00cdODO", 139), r("TOTAL VISTA", 40), r("TOTAL PRAZO", 99)), linhas(Interface_Fechamento_Caixa.Table_Compras));
        // Payments add their second column: 30 + 1 = 31 in cash, and 50 + 0 by credit card on
        // term. The receipt below likewise gives 100 + 2.5.
        assertEquals(List.of(r("CARTAO DE CREDITO", 50), r("DINHEIRO", 31), r("SALDO DO PER\u00cdODO", 81), r("TOTAL VISTA", 31), r("TOTAL PRAZO", 50)), linhas(Interface_Fechamento_Caixa.Table_Pagamentos));
        assertEquals(List.of(r("DINHEIRO", 102.5), r("SALDO DO PER\u00cdODO", 102.5), r("TOTAL VISTA", 102.5), r("TOTAL PRAZO", 0)), linhas(Interface_Fechamento_Caixa.Table_Recebimentos));
        assertEquals(List.of(r("SALDO DO PER\u00cdODO", 5)), linhas(Interface_Fechamento_Caixa.Table_Saques));
        assertEquals(List.of(r("SALDO DO PER\u00cdODO", 7)), linhas(Interface_Fechamento_Caixa.Table_Depositos));
        assertEquals(List.of(r("CARTAO DE DEBITO", 60), r("SALDO DO PER\u00cdODO", 60), r("TOTAL VISTA", 60), r("TOTAL PRAZO", 0)), linhas(Interface_Fechamento_Caixa.Table_Servicos));
        // 180 + 102.5 + 7 + 60 - (40 + 31 + 5)
        assertNotNull(componente(tela, JLabel.class, "Saldo do Caixa: " + M.format(273.5)));

        // The closing row is written, then the report opens in a viewer, which a headless run refuses.
        assertThrows(HeadlessException.class, () -> clica(tela, "Fechar Caixa"));
        // The stored columns are the at-sight totals, not the period balances: sales 180 rather
        // than 260, and purchases 40 rather than 139.
        assertEquals(List.of(List.of(Class_Variaveis_Caixa.SYSTEM_ID, "1", "180.00", "40.00", "31.00", "102.50", "5.00", "7.00", "60.00", "273.50")),
                linhas("select CAIXA_FEC_TERMINAL, CAIXA_FEC_USER, CAIXA_FEC_VENDAS, CAIXA_FEC_COMPRAS, CAIXA_FEC_PAGAMENTOS, CAIXA_FEC_RECEBIMENTOS, "
                        + "CAIXA_FEC_SAQUES, CAIXA_FEC_DEPOSITOS, CAIXA_FEC_SERVICOS, CAIXA_FEC_SALDO from CAIXA_FECHAMENTOS"));

        // The new period starts at the closing just written, so the hour-old movements fall out,
        // though sales still list a zero cash row.
        Interface_Fechamento_Caixa seguinte = abre(caixa);
        assertEquals(List.of(r("SALDO DO PER\u00cdODO", 0)), linhas(Interface_Fechamento_Caixa.Table_Saques));
        assertEquals(List.of(r("DINHEIRO", 0), r("TOTAL MOVIMENTA\u00c7\u00d5ES", 0), r("SALDO DO PER\u00cdODO", 0), r("TOTAL VISTA", 0), r("TOTAL PRAZO", 0)),
                linhas(Interface_Fechamento_Caixa.Table_Vendas));
        assertNotNull(componente(seguinte, JLabel.class, "Saldo do Caixa: " + M.format(0)));
    }

    @Test
    void troco_em_duas_formas_sai_todo_do_dinheiro() throws Exception {
        sql("insert into FORMAS_PAGAMENTO values (4, 'Troco', 'VISTA')");
        // Cash of 150 with change split between form 0 (20) and the added form 4 (10). Limpa
        // deletes form 4 again because its id is above 3.
        venda(1, HA_UMA_HORA, 1, 150, 0, 20, 4, 10);
        Interface_Fechamento_Caixa tela = abre(new Interface_Caixa());
        // Both change amounts leave cash, 150 - 20 - 10 = 120, while the movement total keeps the
        // gross 150.
        assertEquals(List.of(r("DINHEIRO", 120), r("TOTAL MOVIMENTA\u00c7\u00d5ES", 150), r("SALDO DO PER\u00cdODO", 120), r("TOTAL VISTA", 120), r("TOTAL PRAZO", 0)),
                linhas(Interface_Fechamento_Caixa.Table_Vendas));
        assertNotNull(componente(tela, JLabel.class, "Saldo do Caixa: " + M.format(120)));
    }

    @Test
    void periodo_comeca_no_ultimo_fechamento_deste_terminal_e_compras_podem_ficar_fora() throws Exception {
        Timestamp meia_hora = new Timestamp(AGORA.getTime() - 1800_000);
        sql("insert into CAIXA_FECHAMENTOS (CAIXA_FEC_TERMINAL, CAIXA_FEC_DATA) values (?, ?)", Class_Variaveis_Caixa.SYSTEM_ID, meia_hora);
        // The other terminal's closing is later, and if it were taken as the start, the withdrawal
        // from ten minutes ago would drop out too.
        sql("insert into CAIXA_FECHAMENTOS (CAIXA_FEC_TERMINAL, CAIXA_FEC_DATA) values ('OUTRO', ?)", AGORA);
        saque(5, HA_UMA_HORA);
        saque(3, new Timestamp(AGORA.getTime() - 600_000));
        sql("insert into COMPRAS values (40, '0', ?, 1, ?)", Class_Variaveis_Caixa.SYSTEM_ID, AGORA);
        // With this setting at "N" the purchase of 40 leaves both the purchase table and the
        // balance, which is then just -3.
        Class_Variaveis_Caixa.COMPRAS_FLUXO_CAIXA = "N";
        Interface_Fechamento_Caixa tela = abre(new Interface_Caixa());
        // Only the withdrawal after this terminal's closing thirty minutes ago counts, since the 5
        // from an hour ago lies before it.
        assertEquals(List.of(r("SALDO DO PER\u00cdODO", 3)), linhas(Interface_Fechamento_Caixa.Table_Saques));
        assertEquals(0, Interface_Fechamento_Caixa.Table_Compras.getRowCount());
        assertNotNull(componente(tela, JLabel.class, "Saldo do Caixa: " + M.format(-3)));
    }

    @Test
    void relatorio_do_fechamento_com_seus_valores() throws Exception {
        sql("insert into CAIXA_FECHAMENTOS values (7, ?, 1, ?, 180, 40, 31, 102.5, 5, 7, 60, 273.5)", Class_Variaveis_Caixa.SYSTEM_ID, AGORA);
        Path log = Path.of(Class_Save_Erros.ARQUIVO);
        // The error log's size before the call, or 0 if it is absent. An unchanged size afterwards
        // shows that filling logged no error.
        long antes = Files.exists(log) ? Files.size(log) : 0;
        // The report is filled without error, then handed to the viewer, which needs a display.
        assertThrows(HeadlessException.class, () -> Class_Imprime_Fechamento_Caixa.Imprime_Fechamento_Caixa(7));
        assertEquals(antes, Files.exists(log) ? Files.size(log) : 0);

        // Filling the report again directly gives its text. The parameters go in a HashMap because
        // filling may add built-in entries to the map.
        JasperPrint rel = JasperFillManager.fillReport(Class_Variaveis_Caixa.FB_RELATORIOS + "/Caixa/Jasper_Fechamento_Caixa.jasper",
                new HashMap<>(Map.of("FECHAMENTO_ID", 7)), Class_Conexao.GetConnection());
        // Each element of the first page is cast to JRPrintText, so a non-text element there fails
        // this line.
        String texto = rel.getPages().get(0).getElements().stream().map(e -> ((JRPrintText) e).getFullText()).collect(Collectors.joining("\n"));
        DecimalFormat df = new DecimalFormat("#,##0.00");
        for (String linha : new String[]{"Fechamento n\u00ba 7", "Terminal: " + Class_Variaveis_Caixa.SYSTEM_ID + " CAIXA 01", "Usu\u00e1rio: 1. ADMIN",
            "Vendas: R$ " + df.format(180), "Saques: R$ " + df.format(5), "Saldo do Caixa: R$ " + df.format(273.5)}) {
            assertTrue(texto.contains(linha), linha + " in " + texto);
        }
    }
}
