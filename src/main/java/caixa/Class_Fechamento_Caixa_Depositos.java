/*
 * Sums the deposits recorded on this terminal since the last cash closing. The sum is shown as a
 * single period-balance row in the deposits table of the closing screen and is also returned. The
 * result is 0.0 when the connection fails, or an error is logged and shown. Unlike the purchases
 * step, there is no enable setting and no split by payment form.
 */
package caixa;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Caixa;

public class Class_Fechamento_Caixa_Depositos 
{
    /**
     * The period runs from data_ultimo_fechamento up to the current time, with both ends included
     * in the query.
     */
    protected static Double Fluxo(Timestamp data_ultimo_fechamento)
    {
        Double TOTAL = 0.0;
        
        try 
        {
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            NumberFormat formatter = NumberFormat.getCurrencyInstance();
            DefaultTableModel table = (DefaultTableModel)Interface_Fechamento_Caixa.Table_Depositos.getModel();
            table.setNumRows(0);
            // The current time is cut to whole seconds so it matches the dd.MM.yyyy HH:mm:ss text
            // used in the query.
            Timestamp data_atual = new Timestamp(df.parse(df.format(new Date())).getTime());
            
            try(Connection conn = Class_Conexao.GetConnection())
            {   // Null when the connection failed; Class_Conexao has logged and shown why.
                if(conn == null){ return TOTAL; }
                try(PreparedStatement Pstmt = conn.prepareStatement("select sum(CAIXA_DEP_VALOR) from CAIXA_DEPOSITOS where CAIXA_DEP_TERMINAL='" + Class_Variaveis_Caixa.SYSTEM_ID + "' and CAIXA_DEP_DATA between '" + df.format(data_ultimo_fechamento) + "' and '" + df.format(data_atual) + "'"))
                {   try(ResultSet rs = Pstmt.executeQuery())
                    {   if(rs.next())
                        {   table.addRow(new Object[]{"SALDO DO PERÍODO", formatter.format(rs.getDouble(1))});
                            TOTAL = rs.getDouble(1);
                        }
                    }
                }
            }
            // The renderer is set after the row is added. It makes the period-balance label bold
            // and draws any other label in plain dark black.
            Interface_Fechamento_Caixa.Table_Depositos.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() 
            {   @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
                {   setBackground(Color.WHITE);
                    setForeground(Color.BLACK);
                    setFont(new Font("Verdana", Font.PLAIN, 12));

                    String descricao = (String) table.getModel().getValueAt(row, 0);

                    switch (descricao)
                    {   case "SALDO DO PERÍODO":
                        {   setFont(new Font("Verdana", Font.BOLD, 12));
                            break;
                        }
                        default:
                        {   setForeground(Color.BLACK.darker());
                            break;
                        }
                    }

                    setText(value != null ? value.toString() : "");

                    return this;
                }

            });
        } 
        catch (SQLException | ParseException e) 
        {   Class_Save_Erros.Save_Erros("CAIXA", "CLASS_FECHAMENTO_CAIXA_DEPOSITOS", e.toString());
            IbrOptionpane.Show(null, e.toString());
        }
        
        return TOTAL;
    }
}
