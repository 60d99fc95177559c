/*
 * Drives the withdrawal, deposit and reversal buttons of the cash frame and checks the rows they
 * leave in the database, plus the permission check in front of them. JUnit runs the @BeforeEach of
 * Teste_Base first, so each test starts from an emptied database and a new Interface_Caixa. Text
 * is typed into fields and buttons are found by their text. A HeadlessException marks where the
 * code tried to show a dialog.
 */
package caixa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import acesso_restrito.Interface_Acesso_Restrito;

import java.awt.HeadlessException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import variaveis.Class_Variaveis_Caixa;

/** Withdrawals, deposits, reversals and the restricted access in front of them. */
class Interface_Caixa_MovimentosTest extends Teste_Base {

    Interface_Caixa caixa;

    @BeforeEach
    void abre() {
        caixa = new Interface_Caixa();
    }

    /** Opens the frame of the button, types value and reason, and saves. */
    Interface_Caixa_Saque registra(String botao, String valor, String motivo) {
        clica(caixa, botao);
        // Withdrawal and deposit share this frame class, with the value field at index 1 and the
        // reason at index 3 of its content pane.
        Interface_Caixa_Saque tela = componente(caixa, Interface_Caixa_Saque.class, null);
        ((JTextField) tela.getContentPane().getComponent(1)).setText(valor);
        ((JTextField) tela.getContentPane().getComponent(3)).setText(motivo);
        clica(tela, "Salvar");
        return tela;
    }

    /**
     * Column is where the frame's table shows the sum for that kind of movement: 3 for
     * withdrawals, 6 for deposits.
     */
    @ParameterizedTest
    @CsvSource({"Realizar Saque, CAIXA_SAQUES, CAIXA_SAQ, 3", "Realizar Dep\u00f3sito, CAIXA_DEPOSITOS, CAIXA_DEP, 6"})
    void dois_valores_gravados_e_somados_na_coluna(String botao, String tabela, String prefixo, int coluna) throws Exception {
        // Both decimal separators are accepted: "10,50" is stored as 10.50 and "4.5" as 4.50.
        registra(botao, "10,50", "Banco");
        registra(botao, "4.5", "Troco");
        String terminal = Class_Variaveis_Caixa.SYSTEM_ID;
        assertEquals(List.of(List.of("10.50", "Banco", terminal, "1"), List.of("4.50", "Troco", terminal, "1")),
                linhas("select " + prefixo + "_VALOR, " + prefixo + "_MOTIVO, " + prefixo + "_TERMINAL, " + prefixo + "_USER from " + tabela + " order by " + prefixo + "_ID"));
        clica(caixa, "Remover Filtro");
        // Row 0 then holds 10.50 + 4.5 = 15, in the text form that f produces.
        assertEquals(f(15), Interface_Caixa.Table.getValueAt(0, coluna));
    }

    @Test
    void valor_vazio_e_recusado_sem_gravar() throws Exception {
        // A blank value raises a message instead of saving, so the frame stays open and nothing is
        // written.
        assertThrows(HeadlessException.class, () -> registra("Realizar Saque", " ", "Banco"));
        assertTrue(componente(caixa, Interface_Caixa_Saque.class, null).isVisible());
        assertEquals(List.of(), linhas("select * from CAIXA_SAQUES"));
    }

    @Test
    void estorno_de_um_saque_e_um_deposito() throws Exception {
        String terminal = Class_Variaveis_Caixa.SYSTEM_ID;
        saque(5, HA_UMA_HORA);
        deposito(7, AGORA);
        clica(caixa, "Estorno");
        Interface_Caixa_Estorno tela = componente(caixa, Interface_Caixa_Estorno.class, null);
        JTable lista = componente(tela, JTable.class, null);
        assertEquals(2, lista.getRowCount());
        // With no row selected the click raises a message and removes nothing.
        assertThrows(HeadlessException.class, () -> clica(tela, "Estornar"));
        assertEquals(2, lista.getRowCount());
        // Each click must take the selected row off the list, or this loop never ends.
        while (lista.getRowCount() > 0) {
            lista.setRowSelectionInterval(0, 0);
            clica(tela, "Estornar");
        }
        assertEquals(List.of(), linhas("select * from CAIXA_SAQUES union all select * from CAIXA_DEPOSITOS"));
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // The reversal keeps terminal, user and value, and appends the movement's date, as
        // dd/MM/yyyy HH:mm, to the reason.
        assertEquals(List.of(List.of(terminal, "1", "5.00", "Sangria (" + df.format(HA_UMA_HORA) + ")")), linhas("select * from CAIXA_SAQUES_EST"));
        assertEquals(List.of(List.of(terminal, "1", "7.00", "Troco (" + df.format(AGORA) + ")")), linhas("select * from CAIXA_DEPOSITOS_EST"));
    }

    @Test
    void acesso_restrito_so_com_usuario_autorizado() throws Exception {
        // This user has 'N' in the last column and is refused below despite the matching password.
        sql("insert into USERS values (2, 'MARIA', 'maria', 'N')");
        assertTrue(Interface_Acesso_Restrito.Verifica_Permissao("ADMIN", "admin"));
        // Verifica_Permissao also leaves its result in PERMISSION_SUCESS.
        assertTrue(Interface_Acesso_Restrito.PERMISSION_SUCESS);
        assertFalse(Interface_Acesso_Restrito.Verifica_Permissao("ADMIN", "errada"));
        assertFalse(Interface_Acesso_Restrito.PERMISSION_SUCESS);
        assertFalse(Interface_Acesso_Restrito.Verifica_Permissao("MARIA", "maria"));

        // With the flag off the dialog is asked for before any frame opens.
        Class_Variaveis_Caixa.CON_ACES_CAIXA_SAQUE = false;
        assertThrows(HeadlessException.class, () -> clica(caixa, "Realizar Saque"));
        assertNull(componente(caixa, Interface_Caixa_Saque.class, null));
    }
}
