/*
 * Builds a Firebird JDBC connection from the settings in Class_Variaveis_Caixa. On a failure it
 * logs the error, shows it in a dialog and returns null, so every caller has to check for null.
 */
package banco_de_dados;

import analise_dados.Class_Save_Erros;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Caixa;

/**
 * Opens Firebird connections from the host, port, database path, user and password held in
 * Class_Variaveis_Caixa.
 */
public class Class_Conexao 
{
    public static Connection GetConnection()
    {
        Connection conn = null;
        
        String user = Class_Variaveis_Caixa.FB_USUARIO;
        String password = Class_Variaveis_Caixa.FB_SENHA;
        
        String driverName = "org.firebirdsql.jdbc.FBDriver";
        
        try 
        {   Class.forName(driverName);
            
            // The URL takes the form jdbc:firebirdsql:host/port:path with WIN1252 as the client
            // character set. For example, host localhost, port 3050 and path C:/db.fdb give
            // jdbc:firebirdsql:localhost/3050:C:/db.fdb?lc_ctype=WIN1252.
            conn = DriverManager.getConnection("jdbc:firebirdsql:" + Class_Variaveis_Caixa.FB_HOST + "/" + Class_Variaveis_Caixa.FB_PORTA + ":" + Class_Variaveis_Caixa.FB_LOCAL + "?lc_ctype=WIN1252", user, password);
            
        } 
        catch (ClassNotFoundException | SQLException e) 
        {   Class_Save_Erros.Save_Erros("CAIXA", "CLASS_CONEXAO", e.toString());
            IbrOptionpane.Show(null, e.toString());
        } 
        
        return conn;
    }
}
