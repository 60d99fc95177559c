package variaveis;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Settings of the cash desk, read from caixa.properties in the working folder before any screen
 * opens.
 */
public class Class_Variaveis_Caixa {

    public static String FB_HOST;
    public static String FB_PORTA;
    public static String FB_LOCAL;
    public static String FB_USUARIO;
    public static String FB_SENHA;
    public static String FB_RELATORIOS;
    /** This terminal's CONFIG_MAC; terminal columns of every movement hold it. */
    public static String SYSTEM_ID;
    public static int USER_ID;
    /** "S" counts cash purchases in the cash flow, "N" leaves them out. */
    public static String COMPRAS_FLUXO_CAIXA;
    /** "N" shows the closing report in the viewer; anything else prints it directly. */
    public static String IMPRIME_DIRETO_COMPROVANTE;
    public static boolean CON_ACES_CAIXA_SAQUE;
    public static boolean CON_ACES_CAIXA_DEPOSITO;
    public static boolean CON_ACES_CAIXA_ESTORNO;
    public static boolean CON_ACES_CAIXA_FLUXO_GERAL;

    /**
     * Missing keys leave the string settings null. USER_ID alone throws when missing or
     * non-numeric.
     */
    public static void Carrega_Variaveis() throws IOException {
        Properties p = new Properties();
        // FileReader reads the file in the platform's default charset.
        try (Reader r = new FileReader("caixa.properties")) {
            p.load(r);
        }
        FB_HOST = p.getProperty("FB_HOST");
        FB_PORTA = p.getProperty("FB_PORTA");
        FB_LOCAL = p.getProperty("FB_LOCAL");
        FB_USUARIO = p.getProperty("FB_USUARIO");
        FB_SENHA = p.getProperty("FB_SENHA");
        FB_RELATORIOS = p.getProperty("FB_RELATORIOS");
        SYSTEM_ID = p.getProperty("SYSTEM_ID");
        // Integer.parseInt throws NumberFormatException on a missing key (null) as well as on
        // non-numeric text.
        USER_ID = Integer.parseInt(p.getProperty("USER_ID"));
        COMPRAS_FLUXO_CAIXA = p.getProperty("COMPRAS_FLUXO_CAIXA");
        IMPRIME_DIRETO_COMPROVANTE = p.getProperty("IMPRIME_DIRETO_COMPROVANTE");
        // Only "true", in any case, gives true. A missing key or any other text gives false.
        CON_ACES_CAIXA_SAQUE = Boolean.parseBoolean(p.getProperty("CON_ACES_CAIXA_SAQUE"));
        CON_ACES_CAIXA_DEPOSITO = Boolean.parseBoolean(p.getProperty("CON_ACES_CAIXA_DEPOSITO"));
        CON_ACES_CAIXA_ESTORNO = Boolean.parseBoolean(p.getProperty("CON_ACES_CAIXA_ESTORNO"));
        CON_ACES_CAIXA_FLUXO_GERAL = Boolean.parseBoolean(p.getProperty("CON_ACES_CAIXA_FLUXO_GERAL"));
    }
}
