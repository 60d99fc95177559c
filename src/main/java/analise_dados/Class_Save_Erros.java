package analise_dados;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends every caught error as a dated line to the log file in the working folder. It writes no
 * database, since it also logs the failures of the connection itself.
 */
public class Class_Save_Erros {

    public static final String ARQUIVO = "erros_caixa.log";

    public static void Save_Erros(String modulo, String classe, String erro) {
        // Opened in append mode, so the file keeps the lines of every run. It is created on the
        // first error.
        try (PrintWriter out = new PrintWriter(new FileWriter(ARQUIVO, true))) {
            out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " | " + modulo + " | " + classe + " | " + erro);
        } catch (IOException e) {
            // A failure to write the log only reaches stderr, so logging never throws to its
            // caller.
            e.printStackTrace();
        }
    }
}
