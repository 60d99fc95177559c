/*
 * Fills the Jasper_Fechamento_Caixa report for one cash-closing ID using a connection from
 * Class_Conexao, then either opens it in a viewer window or sends every page straight to the
 * printer, depending on the IMPRIME_DIRETO_COMPROVANTE setting.
 */
package caixa;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Caixa;

public class Class_Imprime_Fechamento_Caixa {

    //<editor-fold defaultstate="collapsed" desc="VALORES">
    protected static void Imprime_Fechamento_Caixa(Integer fechamento_id) {

        try {

            Map map = new HashMap();
            // The report receives the closing ID as its FECHAMENTO_ID parameter.
            map.put("FECHAMENTO_ID", fechamento_id);

            String arquivoJasper = Class_Variaveis_Caixa.FB_RELATORIOS + "/Caixa/Jasper_Fechamento_Caixa.jasper";
            // The report file is taken from the Caixa folder under FB_RELATORIOS, and the report
            // runs its own queries on the connection passed here.
            JasperPrint rel = JasperFillManager.fillReport(arquivoJasper, map, Class_Conexao.GetConnection());

            // Only "N" opens a preview; any other value prints directly.
            if (Class_Variaveis_Caixa.IMPRIME_DIRETO_COMPROVANTE.equals("N")) {
    //Faz a abertura do relatório Sem imprimir
                JasperViewer jrviewer = new JasperViewer(rel, false);
                // Passing false means closing the viewer window does not exit the application.
                jrviewer.setVisible(true);
                jrviewer.toFront();

            } else {
                // Índice da última página do relatório
                int finalPag = rel.getPages().size() - 1;
                // Prints pages from the first through the last index without showing a print
                // dialog.
                JasperPrintManager.printPages(rel, 0, finalPag, false);

            }//FIM DA CONDIÇÃO

        } catch (JRException e) {

            // A report that cannot be loaded, filled or printed is logged and its error text shown
            // to the user.
            Class_Save_Erros.Save_Erros("CAIXA", "CLASS_IMPRIME_FECHAMENTO_CAIXA", e.toString());
            IbrOptionpane.Show(null, e.toString());

        }//FIM DO TRY CATCH

    }

    //</editor-fold>

}
