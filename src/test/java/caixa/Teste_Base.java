package caixa;

import banco_de_dados.Class_Conexao;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;

import variaveis.Class_Variaveis_Caixa;

/**
 * Shared set-up of the tests: the shipped settings, and the database of banco/caixa.sql emptied of
 * movements, closings and of the rows a test adds beside the seed.
 */
abstract class Teste_Base {

    /**
     * Truncated to whole seconds, e.g. 12:00:00.789 becomes 12:00:00.000, so values written and
     * read back match.
     */
    static final Timestamp AGORA = new Timestamp(System.currentTimeMillis() / 1000 * 1000);
    static final Timestamp HA_UMA_HORA = new Timestamp(AGORA.getTime() - 3600_000);
    static final Timestamp ONTEM = new Timestamp(AGORA.getTime() - 24 * 3600_000);

    @BeforeEach
    void limpa() throws Exception {
        // Reloading undoes flags a test changed, such as CON_ACES_CAIXA_SAQUE and
        // COMPRAS_FLUXO_CAIXA. Static fields would otherwise carry over to the next test.
        Class_Variaveis_Caixa.Carrega_Variaveis();
        for (String tabela : new String[]{"VENDAS", "VENDAS_FORMAS_PAG", "INGRESSOS_VENDA_GERAL", "INGRESSOS_FORMA_PAG", "ORDEM_SERVICO", "ORDEM_SERVICO_FORMAS_PAG",
            "COMPRAS", "CONTAS_RECEBIDAS", "CONTAS_PAGAS", "CAIXA_SAQUES", "CAIXA_SAQUES_EST", "CAIXA_DEPOSITOS", "CAIXA_DEPOSITOS_EST", "CAIXA_FECHAMENTOS"}) {
            sql("delete from " + tabela);
        }
        // User 1 is kept; every helper writes movements as that user.
        sql("delete from USERS where USER_ID <> 1");
        // Forms 1 to 3 of the seed stay; movimentos relies on them.
        sql("delete from FORMAS_PAGAMENTO where FORMA_PAG_ID > 3");
        // Only this terminal's settings row is kept.
        sql("delete from CONFIGURACOES where CONFIG_MAC <> ?", Class_Variaveis_Caixa.SYSTEM_ID);
    }

    /**
     * Each call opens its own connection. Values bind in order to the ? marks, starting at 1.
     */
    static void sql(String sql, Object... valores) throws Exception {
        try (Connection conn = Class_Conexao.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                Pstmt.setObject(i + 1, valores[i]);
            }
            Pstmt.execute();
        }
    }

    /** The rows of a query, each column read as text. */
    static List<List<String>> linhas(String sql) throws Exception {
        List<List<String>> linhas = new ArrayList<>();
        try (Connection conn = Class_Conexao.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement(sql); ResultSet rs = Pstmt.executeQuery()) {
            while (rs.next()) {
                List<String> linha = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // Every column is read as text, e.g. a value of 10.5 reads as "10.50".
                    linha.add(rs.getString(i));
                }
                linhas.add(linha);
            }
        }
        return linhas;
    }

    /**
     * Movements of this terminal and user 1 at one time: a sale in cash, debit (at sight), credit
     * (on term) and change, a ticket paid by debit, cash and term purchases and payments, a receipt
     * with interest, a service, a withdrawal and a deposit.
     */
    static void movimentos(Timestamp data) throws Exception {
        String terminal = Class_Variaveis_Caixa.SYSTEM_ID;
        // Pairs of form and value: cash 150, debit 30, credit 80, and form 0 as change of 20.
        venda(1, data, 1, 150, 2, 30, 3, 80, 0, 20);
        sql("insert into INGRESSOS_VENDA_GERAL values (10, ?, ?, 1)", data, terminal);
        // The ticket is paid by debit, so debit totals 30 + 20 = 50.
        sql("insert into INGRESSOS_FORMA_PAG values (10, 2, 20)");
        sql("insert into COMPRAS values (40, '0', ?, 1, ?)", terminal, data);
        sql("insert into COMPRAS values (99, '3', ?, 1, ?)", terminal, data);
        sql("insert into CONTAS_PAGAS values (30, 1, 1, ?, 1, ?)", data, terminal);
        sql("insert into CONTAS_PAGAS values (50, 0, 3, ?, 1, ?)", data, terminal);
        sql("insert into CONTAS_RECEBIDAS values (100, 2.5, 1, ?, 1, ?)", data, terminal);
        // The service is paid at 306 by debit, 60.
        sql("insert into ORDEM_SERVICO values (1, 'Faturada', ?, 1, ?, ?)", terminal, data, data);
        sql("insert into ORDEM_SERVICO_FORMAS_PAG values (1, 2, 60)");
        saque(5, data);
        deposito(7, data);
    }

    static void saque(double valor, Timestamp data) throws Exception {
        sql("insert into CAIXA_SAQUES (CAIXA_SAQ_VALOR, CAIXA_SAQ_MOTIVO, CAIXA_SAQ_DATA, CAIXA_SAQ_TERMINAL, CAIXA_SAQ_USER) values (?, 'Sangria', ?, ?, 1)", valor, data, Class_Variaveis_Caixa.SYSTEM_ID);
    }

    static void deposito(double valor, Timestamp data) throws Exception {
        sql("insert into CAIXA_DEPOSITOS (CAIXA_DEP_VALOR, CAIXA_DEP_MOTIVO, CAIXA_DEP_DATA, CAIXA_DEP_TERMINAL, CAIXA_DEP_USER) values (?, 'Troco', ?, ?, 1)", valor, data, Class_Variaveis_Caixa.SYSTEM_ID);
    }

    /** A sale of this terminal and user 1, with its payments as pairs of form id and value. */
    static void venda(int id, Timestamp data, double... formas) throws Exception {
        sql("insert into VENDAS values (?, ?, 'AUT', ?, 1)", id, data, Class_Variaveis_Caixa.SYSTEM_ID);
        // The pairs must come complete; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < formas.length; i += 2) {
            sql("insert into VENDAS_FORMAS_PAG values (?, ?, ?)", id, (int) formas[i], formas[i + 1]);
        }
    }

    /** The first component of the given type under raiz; for buttons and labels, the one with that text. */
    static <T extends Component> T componente(Container raiz, Class<T> tipo, String texto) {
        // Depth first, in component order; returns null when nothing matches.
        for (Component c : raiz.getComponents()) {
            // Only buttons and labels have a text here, so other types match only when texto is
            // null.
            String texto_c = c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText() : null;
            if (tipo.isInstance(c) && (texto == null || texto.equals(texto_c))) {
                return tipo.cast(c);
            }
            if (c instanceof Container) {
                T achado = componente((Container) c, tipo, texto);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    static void clica(Container raiz, String texto) {
        // doClick runs the listeners on this thread, so an exception they raise, such as
        // HeadlessException from a dialog, reaches the caller. A missing button throws
        // NullPointerException.
        componente(raiz, AbstractButton.class, texto).doClick();
    }

    /** The rows of a table, as shown. */
    static List<List<String>> linhas(JTable tabela) {
        List<List<String>> linhas = new ArrayList<>();
        for (int l = 0; l < tabela.getRowCount(); l++) {
            List<String> valores = new ArrayList<>();
            for (int i = 0; i < tabela.getColumnCount(); i++) {
                // An empty cell reads as "null".
                valores.add(String.valueOf(tabela.getValueAt(l, i)));
            }
            linhas.add(valores);
        }
        return linhas;
    }

    static String f(double valor) {
        // Uses the default locale: 15 gives "15,00" with a comma decimal mark, "15.00" otherwise.
        return String.format("%.02f", valor);
    }
}
