/*
 * Shows the CAIXA_SAQUES total for this terminal since data_ultimo_fechamento in
 * Interface_Fechamento_Caixa.Table_Saques and returns it. Fluxo clears the shared model, runs a
 * single ungrouped SUM, adds one "SALDO DO PERÍODO" row, and then installs a renderer that bolds
 * that row by its label.
 */
package caixa;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Caixa;

public class Class_Fechamento_Caixa_Saques {

    /**
     * Returns the summed CAIXA_SAQ_VALOR, or 0.0 when the connection is null or a SQLException or
     * ParseException is caught.
     */
    protected static Double Fluxo(Timestamp data_ultimo_fechamento) {

        Double TOTAL = 0.0;

        try {

            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            NumberFormat formatter = NumberFormat.getCurrencyInstance();

            DefaultTableModel table = (DefaultTableModel) Interface_Fechamento_Caixa.Table_Saques.getModel();
            // The static model is emptied so that a repeated call does not leave an earlier row
            // behind.
            table.setNumRows(0);

            // Truncates the current time to whole seconds, e.g. 18:00:05.999 becomes 18:00:05.
            Timestamp data_atual = new Timestamp(df.parse(df.format(new java.util.Date())).getTime());

            try (var conn = Class_Conexao.GetConnection()) {
                // Null when the connection failed; Class_Conexao has logged and shown why.
                if (conn == null) {
                    return TOTAL;
                }
                // An ungrouped SUM yields exactly one row. When there are no withdrawals in the
                // inclusive BETWEEN range, that SUM is SQL NULL, getDouble reads it as 0, and the
                // table shows a zero row.
                try (PreparedStatement Pstmt = conn.prepareStatement("select sum(CAIXA_SAQ_VALOR) from CAIXA_SAQUES where CAIXA_SAQ_TERMINAL='" + Class_Variaveis_Caixa.SYSTEM_ID + "' and CAIXA_SAQ_DATA between '" + df.format(data_ultimo_fechamento) + "' and '" + df.format(data_atual) + "'");) {

                    try (var rs = Pstmt.executeQuery()) {
                        if (rs.next()) {
                            table.addRow(new Object[]{"SALDO DO PERÍODO", formatter.format(rs.getDouble(1))});
                            // TOTAL keeps the raw double, while the table shows the
                            // currency-formatted text of the same value.
                            TOTAL = rs.getDouble(1);
                        }
                    }
                }
            }

            Interface_Fechamento_Caixa.Table_Saques.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                    // One component paints all cells, so the style is reset each time to stop the
                    // bold label row from affecting others.
                    setBackground(Color.WHITE);
                    setForeground(Color.BLACK);
                    setFont(new Font("Verdana", Font.PLAIN, 12));

                    // Only "SALDO DO PERÍODO" is bolded; there are no colour cases here, unlike
                    // the grouped tables.
                    String descricao = (String) table.getModel().getValueAt(row, 0);
                    switch (descricao) {
                        case "SALDO DO PERÍODO" -> {
                            setFont(new Font("Verdana", Font.BOLD, 12));
                        }

                        default -> {
                            setForeground(Color.BLACK.darker());
                        }
                    }

                    setText((value == null) ? "" : value.toString());
                    return this;
                }

            });

        } catch (SQLException | ParseException e) {
            // After logging under this class tag and showing the message, the method falls through
            // and returns TOTAL, which is 0.0 unless it was set earlier.
            Class_Save_Erros.Save_Erros("CAIXA", "CLASS_FECHAMENTO_CAIXA_SAQUES", e.toString());
            IbrOptionpane.Show(null, e.toString());
        }

        return TOTAL;
    }

}
