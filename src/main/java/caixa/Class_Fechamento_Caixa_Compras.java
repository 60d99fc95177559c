/*
 * Totals this terminal's purchases since the last cash closing, split by payment form, when the
 * purchases setting is enabled. It fills the purchases table of the closing screen with a period
 * balance, a TOTAL VISTA row and a TOTAL PRAZO row, then styles those rows by label. Only the
 * TOTAL VISTA amount is returned. The result is 0.0 when the setting is off, the connection fails,
 * or an error is logged and shown.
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

public class Class_Fechamento_Caixa_Compras 
{
    /**
     * data_ultimo_fechamento is the lower bound of the period and the current time is the upper
     * bound. The result is the summed purchase value for payment form "0".
     */
    protected static Double Fluxo(Timestamp data_ultimo_fechamento)
    {
        Double TOTAL = 0.0;
        
        try 
        {
            // Only the value "S" enables this block. Any other value returns 0.0 and leaves the
            // table as it was.
            if(Class_Variaveis_Caixa.COMPRAS_FLUXO_CAIXA.equals("S"))
            {   
                SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                NumberFormat formatter = NumberFormat.getCurrencyInstance();
                DefaultTableModel table = (DefaultTableModel)Interface_Fechamento_Caixa.Table_Compras.getModel();
                // Clearing the rows first keeps repeated calls from stacking the same totals.
                table.setNumRows(0);
                // Formatting and then parsing drops the milliseconds, so the upper bound matches
                // the seconds precision of the strings placed in the query.
                Timestamp data_atual = new Timestamp(df.parse(df.format(new Date())).getTime());
                
                Double saldo_total = 0.0;
                Double total_vista = 0.0;
                Double total_prazo = 0.0;

                try(Connection conn = Class_Conexao.GetConnection())
                {   // Null when the connection failed; Class_Conexao has logged and shown why.
                    if(conn == null){ return TOTAL; }
                    // Both bounds are embedded as dd.MM.yyyy HH:mm:ss text, and between includes
                    // both ends. Grouping yields one summed row per payment form.
                    try(PreparedStatement Pstmt = conn.prepareStatement("select sum(COMPRA_VALOR_NOTA) as VALOR, COMPRA_FORMA_PAG from COMPRAS where COMPRA_TERMINAL='" + Class_Variaveis_Caixa.SYSTEM_ID + "' and COMPRA_DT_SISTEMA between '" + df.format(data_ultimo_fechamento) + "' and '" + df.format(data_atual) + "' group by COMPRA_FORMA_PAG"))
                    {   try(ResultSet rs = Pstmt.executeQuery())
                        {   while(rs.next())
                            {   saldo_total = saldo_total + rs.getDouble(1);
                                // Payment form "0" counts as TOTAL VISTA and every other form as
                                // TOTAL PRAZO, so the period balance is their sum. For example,
                                // groups 0 → 150.00 and 1 → 80.00 give 230.00, 150.00 and 80.00.
                                if(rs.getString(2).equals("0")){ total_vista = total_vista + rs.getDouble(1); }else{ total_prazo = total_prazo + rs.getDouble(1); }
                            } 

                            // This assignment comes after the loop so it holds the final cash
                            // total. With no purchases it stays 0.0, and three zero rows are still
                            // added.
                            TOTAL = total_vista;

                            table.addRow(new Object[]{"SALDO DO PERÍODO", formatter.format(saldo_total)});
                            table.addRow(new Object[]{"TOTAL VISTA", formatter.format(total_vista)});
                            table.addRow(new Object[]{"TOTAL PRAZO", formatter.format(total_prazo)});
                        }
                    }
                }
                // The renderer picks a style from the label in column 0 of the model. Because it
                // passes the view row index to the model unchanged, the rows must stay unsorted
                // and unfiltered in the view.
                Interface_Fechamento_Caixa.Table_Compras.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() 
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
                            case "TOTAL VISTA":
                            {   setForeground(Color.GREEN.darker());
                                setFont(new Font("Verdana", Font.BOLD, 12));
                                break;
                            }
                            case "TOTAL PRAZO":
                            {   setForeground(Color.RED.darker());
                                setFont(new Font("Verdana", Font.BOLD, 12));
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
        } 
        catch (SQLException | ParseException e) 
        {   Class_Save_Erros.Save_Erros("CAIXA", "CLASS_FECHAMENTO_CAIXA_COMPRAS", e.toString());
            IbrOptionpane.Show(null, e.toString());
        }
        
        return TOTAL;
    }
}
