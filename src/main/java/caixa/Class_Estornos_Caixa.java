/*
 * Reverses cash-register deposits and withdrawals. Each method reads the entry's value and reason,
 * writes a reversal row tagged with the current terminal and user, and then deletes the original
 * entry. The three steps run on separate connections from Class_Conexao, so they do not share one
 * transaction. A failure is logged through Class_Save_Erros, shown in a dialog and reported as
 * false.
 */
package caixa;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.awt.HeadlessException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Caixa;

public class Class_Estornos_Caixa 
{
    /**
     * Reverses a deposit in three steps, each on its own connection: read it, record the reversal,
     * then delete it. The read must come first because the reversal row copies the value and
     * reason from the deposit. Returns false when a connection fails (Class_Conexao has then shown
     * why) or one of the caught exceptions is raised.
     */
    protected static boolean Estorno_Depositos(Integer id)
    {
        boolean info = true;
        
        try 
        {
            // valor and motivo keep these defaults when no row matches id. In that case the
            // reversal row is still inserted with 0.0 and an empty reason, and the delete removes
            // nothing.
            Double valor = 0.0;
            String motivo = "";
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            
            /*-- LOCALIZA DEPOSITOS --*/
            try(Connection conn = Class_Conexao.GetConnection())
            {   if(conn == null){ return false; }
                // This runs only with a live connection. A null connection returns false before
                // any later step runs.
                try(PreparedStatement Pstmt = conn.prepareStatement("select CAIXA_DEP_VALOR, CAIXA_DEP_MOTIVO, CAIXA_DEP_DATA from CAIXA_DEPOSITOS where CAIXA_DEP_ID='" + id + "'"))
                {   try(ResultSet rs = Pstmt.executeQuery())
                    {   if(rs.next())
                        {   valor = rs.getDouble(1);
                            // The reason becomes the stored reason followed by the entry date in
                            // parentheses, formatted as dd/MM/yyyy HH:mm. A null stored reason
                            // appears as the text null.
                            motivo = rs.getString(2) + " (" + df.format(rs.getDate(3)) + ")";
                        }
                    }
                }
            }
            
            /*-- INCLUI OS ESTORNOS --*/
            try(Connection conn = Class_Conexao.GetConnection())
            {   if(conn == null){ return false; }
                // Terminal and user come from Class_Variaveis_Caixa rather than from the deposit
                // row. The reversal therefore records the terminal and user active when the
                // reversal is made.
                try(PreparedStatement Pstmt = conn.prepareStatement("insert into CAIXA_DEPOSITOS_EST (CAIXA_DEP_EST_TERMINAL,CAIXA_DEP_EST_USER,CAIXA_DEP_EST_VALOR,CAIXA_DEP_EST_MOTIVO) values (?,?,?,?)"))
                {   Pstmt.setString(1, Class_Variaveis_Caixa.SYSTEM_ID);
                    Pstmt.setInt(2, Class_Variaveis_Caixa.USER_ID);
                    Pstmt.setDouble(3, valor);
                    Pstmt.setString(4, motivo);
                    Pstmt.execute();
                }
            }
            
            /*-- EXCLUI O DEPOSITO --*/
            try(Connection conn = Class_Conexao.GetConnection())
            {   if(conn == null){ return false; }
                // This step is reached only after the insert has succeeded. An SQLException there
                // jumps to the catch and skips the delete.
                try(PreparedStatement Pstmt = conn.prepareStatement("delete from CAIXA_DEPOSITOS where CAIXA_DEP_ID='" + id + "'"))
                {   Pstmt.execute();
                }
            }  
            
        }
        catch(SQLException | NumberFormatException | HeadlessException e)
        {   info = false;
            Class_Save_Erros.Save_Erros("CAIXA", "CLASS_ESTORNOS_CAIXA", e.toString());
            IbrOptionpane.Show(null, e.toString());
        }
        
        return info;
    }
    
    /**
     * This method applies the same read, insert and delete sequence as Estorno_Depositos to
     * CAIXA_SAQUES, writing its reversals to CAIXA_SAQUES_EST. It returns false on a failed
     * connection or a caught exception.
     */
    protected static boolean Estorno_Saques(Integer id)
    {
        boolean info = true;
        
        try 
        {   
            Double valor = 0.0;
            String motivo = "";
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            
            /*-- LOCALIZA OS SAQUES --*/
            try(Connection conn = Class_Conexao.GetConnection())
            {   if(conn == null){ return false; }
                try(PreparedStatement Pstmt = conn.prepareStatement("select CAIXA_SAQ_VALOR, CAIXA_SAQ_MOTIVO, CAIXA_SAQ_DATA from CAIXA_SAQUES where CAIXA_SAQ_ID='" + id + "'"))
                {   try(ResultSet rs = Pstmt.executeQuery())
                    {   if(rs.next())
                        {   valor = rs.getDouble(1);
                            // The reason gets the same shape as for deposits: the stored reason,
                            // then the withdrawal date as dd/MM/yyyy HH:mm in parentheses.
                            motivo = rs.getString(2) + " (" + df.format(rs.getDate(3)) + ")";
                        }
                    }
                }
            }
            
            /*-- INCLUI OS ESTORNOS --*/
            try(Connection conn = Class_Conexao.GetConnection())
            {   if(conn == null){ return false; }
                try(PreparedStatement Pstmt = conn.prepareStatement("insert into CAIXA_SAQUES_EST (CAIXA_SAQ_EST_TERMINAL,CAIXA_SAQ_EST_USER,CAIXA_SAQ_EST_VALOR,CAIXA_SAQ_EST_MOTIVO) values (?,?,?,?)"))
                {   Pstmt.setString(1, Class_Variaveis_Caixa.SYSTEM_ID);
                    Pstmt.setInt(2, Class_Variaveis_Caixa.USER_ID);
                    Pstmt.setDouble(3, valor);
                    Pstmt.setString(4, motivo);
                    Pstmt.execute();
                }
            }
            
            /*-- EXCLUI O SAQUE --*/
            try(Connection conn = Class_Conexao.GetConnection())
            {   if(conn == null){ return false; }
                // The original withdrawal is deleted last, so it stays in place if reading or
                // inserting fails.
                try(PreparedStatement Pstmt = conn.prepareStatement("delete from CAIXA_SAQUES where CAIXA_SAQ_ID='" + id + "'"))
                {   Pstmt.execute();
                }
            }  
            
        }
        catch(SQLException | NumberFormatException | HeadlessException e)
        {   info = false;
            // Errors from this method are logged under the tag CLASS_ESTORNO_CAIXA. The deposit
            // method uses CLASS_ESTORNOS_CAIXA, so log searches need both tags.
            Class_Save_Erros.Save_Erros("CAIXA", "CLASS_ESTORNO_CAIXA", e.toString());
            IbrOptionpane.Show(null, e.toString());
        }
        
        return info;
    }
}
