/*
 * Tests the cash-flow screen Interface_Caixa using helpers inherited from Teste_Base, such as sql,
 * f, linhas, clica, AGORA and ONTEM. Each test seeds rows, builds the screen and compares its
 * static combos and Table, row by row as text. Each row holds a name, eight formatted values and
 * then a date or period. The last test checks that connection failures reach the log file before
 * the message box is attempted.
 */
package caixa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.awt.HeadlessException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;

import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.Test;

import variaveis.Class_Variaveis_Caixa;

/** The cash-flow screen, its filters and the error log. */
class Interface_CaixaTest extends Teste_Base {

    /**
     * The text the date column holds for a row that covers only today.
     */
    static final String HOJE = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

    /** Today's movements, and a sale of yesterday. */
    static void movimentos() throws Exception {
        movimentos(AGORA);
        // A sale of 1000 dated yesterday, which only a filter that reaches yesterday counts.
        venda(2, ONTEM, 1, 1000);
    }

    /** Sales and tickets net of change, at-sight forms only; principal plus interest; cash purchases only. */
    static final List<String> HOJE_CAIXA_01 = List.of(f(40), f(81), f(5), f(180), f(102.5), f(7), f(60), f(223.5));

    /** A second terminal, CAIXA 02, with a cash sale of 12 now by user 1. */
    static void venda_no_caixa_02() throws Exception {
        // Registers a second terminal, 'OUTRO', whose name is CAIXA 02.
        sql("insert into CONFIGURACOES values ('OUTRO', 'CAIXA 02')");
        // Sale 3, made now on terminal OUTRO by user 1.
        sql("insert into VENDAS values (3, ?, 'AUT', 'OUTRO', 1)", AGORA);
        // The sale's only payment form line, with a value of 12.
        sql("insert into VENDAS_FORMAS_PAG values (3, 1, 12)");
    }

    /** The values of a row whose only movement is a cash sale of 12. */
    static final List<String> SO_VENDA_DE_12 = List.of(f(0), f(0), f(0), f(12), f(0), f(0), f(0), f(12));

    /**
     * For example, linha("CAIXA 02", SO_VENDA_DE_12, HOJE) gives ten cells: the name, eight values
     * and the date.
     */
    static List<String> linha(String nome, List<String> valores, String data) {
        List<String> linha = new ArrayList<>(List.of(nome));
        linha.addAll(valores);
        linha.add(data);
        return linha;
    }

    /**
     * Reads the combo items as text to compare them with entries like "1. ADMIN".
     */
    static List<String> itens(JComboBox<?> combo) {
        List<String> itens = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            itens.add(String.valueOf(combo.getItemAt(i)));
        }
        return itens;
    }

    @Test
    void inicio_preenche_combos_tabela_de_hoje_e_grafico() throws Exception {
        movimentos();
        venda_no_caixa_02();
        new Interface_Caixa();
        assertEquals(List.of("Todos", "1. ADMIN"), itens(Interface_Caixa.txt_usuario));
        assertEquals(List.of("Todos", "CAIXA 01", "CAIXA 02"), itens(Interface_Caixa.txt_terminal));
        // One row per terminal for today, so yesterday's sale of 1000 is left out.
        assertEquals(List.of(linha("CAIXA 01", HOJE_CAIXA_01, HOJE), linha("CAIXA 02", SO_VENDA_DE_12, HOJE)),
                linhas(Interface_Caixa.Table));
        // The chart is placed as the first component of Panel_Grafico.
        assertTrue(Interface_Caixa.Panel_Grafico.getComponent(0) instanceof ChartPanel);
    }

    @Test
    void sem_acesso_geral_so_este_terminal_e_compras_fora_do_fluxo() throws Exception {
        movimentos();
        sql("insert into CONFIGURACOES values ('OUTRO', 'CAIXA 02')");
        // The settings are changed after loading because the screen reads them when it is built.
        Class_Variaveis_Caixa.CON_ACES_CAIXA_FLUXO_GERAL = false;
        Class_Variaveis_Caixa.COMPRAS_FLUXO_CAIXA = "N";
        new Interface_Caixa();
        // Only this terminal is offered, even though CAIXA 02 exists in CONFIGURACOES.
        assertEquals(List.of("CAIXA 01"), itens(Interface_Caixa.txt_terminal));
        // The purchases column drops to 0 and the total rises by the 40 it used to subtract: 223.5
        // + 40 = 263.5.
        assertEquals(List.of(linha("CAIXA 01", List.of(f(0), f(81), f(5), f(180), f(102.5), f(7), f(60), f(263.5)), HOJE)), linhas(Interface_Caixa.Table));
    }

    @Test
    void filtro_por_terminal_soma_o_periodo_de_cada_terminal() throws Exception {
        movimentos();
        venda_no_caixa_02();
        Interface_Caixa caixa = new Interface_Caixa();
        // The start date moves to yesterday, and the end date stays today.
        Interface_Caixa.txt_data_inicial.setDate(ONTEM);
        clica(caixa, "Aplicar Filtro");
        // The period runs from the start of the first day to the last second of the final day.
        String periodo = new SimpleDateFormat("dd/MM/yyyy").format(ONTEM) + " 00:00:00 - " + HOJE + " 23:59:59";
        // Yesterday's 1000 is added to CAIXA 01: 180 becomes 1180, and the total 223.5 becomes
        // 1223.5.
        assertEquals(List.of(
                linha("CAIXA 01", List.of(f(40), f(81), f(5), f(1180), f(102.5), f(7), f(60), f(1223.5)), periodo),
                linha("CAIXA 02", SO_VENDA_DE_12, periodo)), linhas(Interface_Caixa.Table));

        // With a range that has no movements, the first row still appears with all eight values at
        // zero.
        Interface_Caixa.txt_data_inicial.setDate(new SimpleDateFormat("dd/MM/yyyy").parse("01/01/2020"));
        Interface_Caixa.txt_data_final.setDate(new SimpleDateFormat("dd/MM/yyyy").parse("02/01/2020"));
        clica(caixa, "Aplicar Filtro");
        // subList(1, 9) drops the name and the period, keeping only the eight values.
        assertEquals(List.of(f(0), f(0), f(0), f(0), f(0), f(0), f(0), f(0)), linhas(Interface_Caixa.Table).get(0).subList(1, 9));
    }

    @Test
    void filtro_por_usuario_soma_as_colunas_de_usuario() throws Exception {
        movimentos();
        // A second user who is not an authorizer, with a sale of 12 on the other terminal.
        sql("insert into USERS values (2, 'MARIA', 'maria', 'N')");
        sql("insert into VENDAS values (3, ?, 'AUT', 'OUTRO', 2)", AGORA);
        sql("insert into VENDAS_FORMAS_PAG values (3, 1, 12)");
        Interface_Caixa caixa = new Interface_Caixa();
        // Groups the rows by user, and the rows are named without the id.
        clica(caixa, "Filtrar por Usu\u00e1rio");
        clica(caixa, "Aplicar Filtro");
        String periodo = HOJE + " 00:00:00 - " + HOJE + " 23:59:59";
        List<String> maria = linha("MARIA", SO_VENDA_DE_12, periodo);
        assertEquals(List.of(linha("ADMIN", HOJE_CAIXA_01, periodo), maria), linhas(Interface_Caixa.Table));

        // Picking one user in the combo narrows the table to that user's row.
        Interface_Caixa.txt_usuario.setSelectedItem("2. MARIA");
        clica(caixa, "Aplicar Filtro");
        assertEquals(List.of(maria), linhas(Interface_Caixa.Table));
    }

    @Test
    void remover_filtro_volta_a_tabela_de_hoje() throws Exception {
        movimentos();
        Interface_Caixa caixa = new Interface_Caixa();
        Interface_Caixa.txt_data_inicial.setDate(ONTEM);
        clica(caixa, "Aplicar Filtro");
        // Removing the filter brings back today's per-terminal table, without yesterday's sale.
        clica(caixa, "Remover Filtro");
        assertEquals(List.of(linha("CAIXA 01", HOJE_CAIXA_01, HOJE)), linhas(Interface_Caixa.Table));
    }

    @Test
    void falha_de_conexao_vai_ao_log_e_a_mensagem() throws Exception {
        // The password is the one of the settings.
        Class_Variaveis_Caixa.FB_SENHA = "errada";
        // GetConnection logs the failure and then tries to show a message, which throws
        // HeadlessException in a headless run.
        assertThrows(HeadlessException.class, Class_Conexao::GetConnection);
        // An unreachable port is refused in the same way.
        Class_Variaveis_Caixa.FB_PORTA = "1";
        assertThrows(HeadlessException.class, Class_Conexao::GetConnection);
        // The last line of the log comes from the second failure.
        List<String> log = Files.readAllLines(Path.of(Class_Save_Erros.ARQUIVO));
        // This matches the "date | module | class | error" line that Save_Erros writes.
        assertTrue(log.get(log.size() - 1).contains("| CAIXA | CLASS_CONEXAO | java.sql.SQLNonTransientConnectionException"), log.get(log.size() - 1));
    }
}
