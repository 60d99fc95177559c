/*
 * Builds a Swing internal frame with a read-only ten-column cash-flow table, a chart panel, and
 * filter controls for terminal or user plus a start and end date and time. The constructor lays
 * out the widgets, fills the user and terminal combo boxes from the USERS and CONFIGURACOES
 * tables, then calls Class_Gera_Grafico_Inicial. The filter buttons call that class or one of two
 * period classes. The widgets are static fields, so each new instance replaces them. Four buttons
 * open further internal frames on this frame's own desktop pane, three of them behind a permission
 * check.
 */
package caixa;

import acesso_restrito.Interface_Acesso_Restrito;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Caixa;

/**
 * As a JInternalFrame it is shown inside another container. Its content pane holds desktop, a
 * second JDesktopPane that carries both the fixed panels and the frames opened by the buttons.
 */
public class Interface_Caixa extends javax.swing.JInternalFrame {

    /**
     * Chart area, sized 550 by 380 in the desktop layout. Being protected static, it can be
     * reached by other classes in package caixa without a reference to this frame.
     */
    protected static javax.swing.JPanel Panel_Grafico;
    /**
     * The column order set in initComponents must stay in step with the canEdit array and with the
     * index-based renderer and resizable settings there.
     */
    protected static javax.swing.JTable Table;
    /**
     * Each button is wired in initComponents to the matching ActionPerformed method of this class.
     */
    private javax.swing.JButton btn_aplicar_filtro;
    private javax.swing.JButton btn_deposito;
    private javax.swing.JButton btn_fechamento;
    private javax.swing.JButton btn_remover_filtro;
    private javax.swing.JButton btn_estorno;
    private javax.swing.JButton btn_saque;
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * Shared by all instances: initComponents reassigns it, and the button handlers add their
     * sub-frames to whichever pane was built last.
     */
    private static javax.swing.JDesktopPane desktop;
    /**
     * The two radio buttons are made mutually exclusive through buttonGroup1. The selected one
     * decides which period class btn_aplicar_filtro calls and which combo box is enabled.
     */
    protected static javax.swing.JRadioButton filtro_terminal;
    protected static javax.swing.JRadioButton filtro_usuario;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Start and end dates, both set to the moment the frame is built, and paired with the time
     * spinners below.
     */
    protected static com.toedter.calendar.JDateChooser txt_data_final;
    protected static com.toedter.calendar.JDateChooser txt_data_inicial;
    /**
     * Time-of-day spinners. Their Date values come from parsing a bare time, so they carry only
     * hours, minutes and seconds on the default day SimpleDateFormat assigns, and the calendar day
     * comes from the date choosers.
     */
    protected static javax.swing.JSpinner txt_hora_final;
    protected static javax.swing.JSpinner txt_hora_inicial;
    protected static javax.swing.JComboBox txt_terminal;
    protected static javax.swing.JComboBox txt_usuario;

    /**
     * The order matters. Vendedores and Terminais dereference the static combo boxes that
     * initComponents creates, and the chart call comes last, after every widget and combo entry
     * exists.
     */
    public Interface_Caixa() {
        initComponents();
        Vendedores();
        Terminais();
        Class_Gera_Grafico_Inicial.Grafico_Inicial();
    }
    /**
     * Builds and lays out every widget, then packs the frame to its preferred size. Most of the
     * setup sits inside two nested try blocks opened for the time parsing. An exception there is
     * only printed, and it skips the rest of that block.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        desktop = new javax.swing.JDesktopPane();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        Table = new javax.swing.JTable();
        Panel_Grafico = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        txt_terminal = new javax.swing.JComboBox<>();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        txt_data_inicial = new com.toedter.calendar.JDateChooser();
        txt_data_final = new com.toedter.calendar.JDateChooser();
        jLabel4 = new javax.swing.JLabel();
        try {
            // Parsing a bare HH:mm:ss time gives a Date holding just that time of day.
            // SpinnerDateModel with null bounds places no limits on it. HOUR_OF_DAY is the field
            // its next and previous values step, so one up-arrow click moves 00:00:00 to 01:00:00.
            SimpleDateFormat hour = new SimpleDateFormat("HH:mm:ss");
            Date date = hour.parse("00:00:00");
            SpinnerDateModel sm = new SpinnerDateModel(date, null, null, Calendar.HOUR_OF_DAY);
            txt_hora_inicial = new javax.swing.JSpinner(sm);
            try {
                // The end time defaults to 23:59:59. With both date choosers on the same day, the
                // default range therefore covers that whole day down to its last second.
                Date date_ = hour.parse("23:59:59");
                SpinnerDateModel sm_ = new SpinnerDateModel(date_, null, null, Calendar.HOUR_OF_DAY);
                txt_hora_final = new javax.swing.JSpinner(sm_);
                btn_aplicar_filtro = new javax.swing.JButton();
                btn_remover_filtro = new javax.swing.JButton();
                filtro_usuario = new javax.swing.JRadioButton();
                filtro_terminal = new javax.swing.JRadioButton();
                jLabel3 = new javax.swing.JLabel();
                txt_usuario = new javax.swing.JComboBox<>();
                btn_fechamento = new javax.swing.JButton();
                btn_saque = new javax.swing.JButton();
                btn_deposito = new javax.swing.JButton();
                btn_estorno = new javax.swing.JButton();

                setClosable(true);
                setIconifiable(true);
                setMaximizable(true);
                setResizable(true);
                setName("Financeiro");
                // A vetoable-change listener may refuse selection, which is why setSelected
                // declares PropertyVetoException. Here a veto is only printed.
                try {
                    setSelected(true);
                } catch (java.beans.PropertyVetoException e1) {
                    e1.printStackTrace();
                }
                setVisible(true);

                desktop.setBackground(new java.awt.Color(252, 252, 252));

                jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(new LineBorder(new Color(153,153,153), 1, true), "Detalhes do Fluxo de Caixa", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Verdana", Font.PLAIN, 12)));
                jPanel1.setOpaque(false);

                jScrollPane1.setBackground(new java.awt.Color(252, 252, 252));
                jScrollPane1.setOpaque(false);

                // Clicking a header sorts the rows, so view row indexes can differ from model row
                // indexes. Code that reads a selected row has to convert it with
                // convertRowIndexToModel.
                Table.setAutoCreateRowSorter(true);
                Table.setFont(new java.awt.Font("Verdana", 0, 13));
                Table.setModel(new javax.swing.table.DefaultTableModel(
                        new Object [][] {

                        },
                        new String [] {
                                "Terminal", "Compras", "Pagamentos", "Saques", "Vendas", "Recebimentos", "Dep\u00f3sitos", "Servi\u00e7os", "Saldo", "Data"
                        }
                ) {
                    // One flag per column, all false, so no cell can be edited. isCellEditable
                    // indexes this array directly, so a column added to the header list needs a
                    // flag here too, or the lookup goes out of bounds.
                    boolean[] canEdit = new boolean [] {
                            false, false, false, false , false, false, false, false, false, false
                    };

                    public boolean isCellEditable(int rowIndex, int columnIndex) {
                        return canEdit [columnIndex];
                    }
                });
                Table.setOpaque(false);
                Table.setRowHeight(23);
                Table.setSelectionBackground(new java.awt.Color(211, 225, 236));
                Table.setSelectionForeground(new java.awt.Color(0, 0, 0));
                Table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
                // Keeps the view column order equal to the model order. The getColumn(index) calls
                // for resizing and renderers below depend on that.
                Table.getTableHeader().setReorderingAllowed(false);
                jScrollPane1.setViewportView(Table);
                // This is true with the ten-column model above. Each column's width is then fixed
                // against user dragging.
                if (Table.getColumnModel().getColumnCount() > 0) {
                    Table.getColumnModel().getColumn(0).setResizable(false);
                    Table.getColumnModel().getColumn(1).setResizable(false);
                    Table.getColumnModel().getColumn(2).setResizable(false);
                    Table.getColumnModel().getColumn(3).setResizable(false);
                    Table.getColumnModel().getColumn(4).setResizable(false);
                    Table.getColumnModel().getColumn(5).setResizable(false);
                    Table.getColumnModel().getColumn(6).setResizable(false);
                    Table.getColumnModel().getColumn(7).setResizable(false);
                    Table.getColumnModel().getColumn(8).setResizable(false);
                    Table.getColumnModel().getColumn(9).setResizable(false);
                }

                // Only the 25-pixel height has an effect here. The scroll pane has not been laid
                // out yet, and the layout stretches the header to the table's width anyway.
                Table.getTableHeader().setPreferredSize(new Dimension(jScrollPane1.getWidth(), 25));
                Table.getTableHeader().setBorder(new LineBorder(new Color(102, 102, 102), 1, true));

                // A single renderer instance is shared by all ten header cells, giving each the
                // grey background and Verdana 13 font.
                DefaultTableCellRenderer  headerRenderer = new DefaultTableCellRenderer() ;

                headerRenderer.setBackground (new Color (224,224,224)) ;
                headerRenderer.setFont       (new Font ("Verdana", Font.PLAIN, 13)) ;
                for (int i = 0; i < Table.getModel().getColumnCount(); i++) {
                    Table.getColumnModel().getColumn(i).setHeaderRenderer (headerRenderer) ;
                }

                // Columns 1 to 7, Compras through Serviços, each get their own renderer with a
                // fixed background. On a DefaultTableCellRenderer, setBackground sets the colour
                // for unselected cells, so selected rows still show the selection colours set
                // above. Terminal, Saldo and Data keep the default renderer.
                DefaultTableCellRenderer renderer1 = new DefaultTableCellRenderer();
                renderer1.setBackground(new Color(255, 102, 102));
                Table.getColumnModel().getColumn(1).setCellRenderer(renderer1);
                DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer();
                renderer2.setBackground(new Color(240, 117, 240));
                Table.getColumnModel().getColumn(2).setCellRenderer(renderer2);
                DefaultTableCellRenderer renderer3 = new DefaultTableCellRenderer();
                renderer3.setBackground(new Color(51, 255, 255));
                Table.getColumnModel().getColumn(3).setCellRenderer(renderer3);
                DefaultTableCellRenderer renderer4 = new DefaultTableCellRenderer();
                renderer4.setBackground(new Color(70, 127, 255));
                Table.getColumnModel().getColumn(4).setCellRenderer(renderer4);
                DefaultTableCellRenderer renderer5 = new DefaultTableCellRenderer();
                renderer5.setBackground(new Color(255, 255, 102));
                Table.getColumnModel().getColumn(5).setCellRenderer(renderer5);
                DefaultTableCellRenderer renderer6 = new DefaultTableCellRenderer();
                renderer6.setBackground(new Color(255, 180, 180));
                Table.getColumnModel().getColumn(6).setCellRenderer(renderer6);
                DefaultTableCellRenderer renderer7 = new DefaultTableCellRenderer();
                renderer7.setBackground(new Color(102 , 255 , 102));
                Table.getColumnModel().getColumn(7).setCellRenderer(renderer7);

                // The scroll pane fills the panel's width. Its height starts from a preferred 161
                // pixels and can grow without limit, so the table takes spare vertical space.
                javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
                jPanel1.setLayout(jPanel1Layout);
                jPanel1Layout.setHorizontalGroup(
                        jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane1)
                );
                jPanel1Layout.setVerticalGroup(
                        jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 161, Short.MAX_VALUE)
                                        .addGap(0, 0, 0))
                );

                Panel_Grafico.setForeground(new java.awt.Color(153, 153, 153));
                Panel_Grafico.setOpaque(false);
                // BorderLayout lets a single component added with no constraint, which defaults to
                // CENTER, fill the whole chart panel.
                Panel_Grafico.setLayout(new BorderLayout());

                jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(new LineBorder(new Color(153,153,153), 1, true), "Op\u00e7\u00f5es de Filtro"));
                jPanel2.setOpaque(false);

                txt_terminal.setFont(new java.awt.Font("Verdana", 0, 14));

                jLabel1.setFont(new java.awt.Font("Verdana", 0, 14));
                jLabel1.setText("Selecione o Terminal:");

                jLabel2.setFont(new java.awt.Font("Verdana", 0, 14));
                jLabel2.setText("Data / Hora Inicial:");

                txt_data_inicial.setFont(new java.awt.Font("Verdana", 0, 14));
                // Both date choosers start on the current day. Together with the spinner defaults,
                // this makes the initial range the current day.
                txt_data_inicial.setDate(new Date());

                txt_data_final.setFont(new java.awt.Font("Verdana", 0, 14));
                txt_data_final.setDate(new Date());

                jLabel4.setFont(new java.awt.Font("Verdana", 0, 14));
                jLabel4.setText("Data / Hora Final:");
                //Hours
                JSpinner.DateEditor de = new JSpinner.DateEditor(txt_hora_inicial, "HH:mm:ss");
                // The DateEditor uses the same HH:mm:ss pattern, so only the time is shown. It
                // must be installed before the text field is fetched below, because getEditor
                // returns whichever editor is in place at call time.
                txt_hora_inicial.setEditor(de);
                txt_hora_inicial.setFont(new java.awt.Font("Verdana", 0, 14));
                txt_hora_inicial.setCursor(new Cursor(Cursor.HAND_CURSOR));
                JFormattedTextField tf = ((JSpinner.DefaultEditor) txt_hora_inicial.getEditor()).getTextField();
                // The text field is read-only, so the time changes only through the spinner arrows
                // and always stays in HH:mm:ss form. The opaque background set next keeps the
                // field matching the window's colour.
                tf.setEditable(false);
                tf.setOpaque(true);
                tf.setBackground(new Color(252,252,252));
                //Hours
                JSpinner.DateEditor de_ = new JSpinner.DateEditor(txt_hora_final, "HH:mm:ss");
                // The end-time spinner gets the same read-only HH:mm:ss editor as the start-time
                // spinner above.
                txt_hora_final.setEditor(de_);
                txt_hora_final.setFont(new java.awt.Font("Verdana", 0, 14));
                txt_hora_final.setCursor(new Cursor(Cursor.HAND_CURSOR));
                JFormattedTextField tf_ = ((JSpinner.DefaultEditor) txt_hora_final.getEditor()).getTextField();
                tf_.setEditable(false);
                tf_.setOpaque(true);
                tf_.setBackground(new Color(252,252,252));

                btn_aplicar_filtro.setFont(new java.awt.Font("Verdana", 0, 12));
                // Icons are loaded from the classpath. If the resource is absent, getResource
                // returns null and the ImageIcon constructor throws.
                btn_aplicar_filtro.setIcon(new ImageIcon(getClass().getResource("/imagens/sucesso.png")));
                btn_aplicar_filtro.setText("Aplicar Filtro");
                btn_aplicar_filtro.setBorder(null);
                btn_aplicar_filtro.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                btn_aplicar_filtro.setOpaque(false);
                // The listener only forwards the event to the private handler, so the filter logic
                // lives in btn_aplicar_filtroActionPerformed.
                btn_aplicar_filtro.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        btn_aplicar_filtroActionPerformed(evt);
                    }
                });

                btn_remover_filtro.setFont(new java.awt.Font("Verdana", 0, 12));
                btn_remover_filtro.setIcon(new ImageIcon(getClass().getResource("/imagens/cancelar.png")));
                btn_remover_filtro.setText("Remover Filtro");
                btn_remover_filtro.setBorder(null);
                btn_remover_filtro.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                btn_remover_filtro.setOpaque(false);
                btn_remover_filtro.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        btn_remover_filtroActionPerformed(evt);
                    }
                });

                // Adding both radio buttons to buttonGroup1 means selecting one deselects the
                // other.
                buttonGroup1.add(filtro_usuario);
                filtro_usuario.setFont(new java.awt.Font("Verdana", 0, 12));
                filtro_usuario.setText("Filtrar por Usu\u00e1rio");
                filtro_usuario.setOpaque(false);
                filtro_usuario.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        filtro_usuarioActionPerformed(evt);
                    }
                });

                buttonGroup1.add(filtro_terminal);
                filtro_terminal.setFont(new java.awt.Font("Verdana", 0, 12));
                // Starting with the terminal filter selected matches txt_usuario starting disabled
                // below. This is the same state filtro_terminalActionPerformed produces.
                filtro_terminal.setSelected(true);
                filtro_terminal.setText("Filtrar por Terminal");
                filtro_terminal.setOpaque(false);
                filtro_terminal.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        filtro_terminalActionPerformed(evt);
                    }
                });

                jLabel3.setFont(new java.awt.Font("Verdana", 0, 14));
                jLabel3.setText("Selecione o Usu\u00e1rio:");

                txt_usuario.setFont(new java.awt.Font("Verdana", 0, 14));
                txt_usuario.setToolTipText("");
                // The user combo starts disabled. filtro_usuarioActionPerformed enables it and
                // disables the terminal combo.
                txt_usuario.setEnabled(false);

                btn_fechamento.setFont(new java.awt.Font("Verdana", 0, 12));
                btn_fechamento.setIcon(new ImageIcon(getClass().getResource("/imagens/fechamento_caixa.png")));
                btn_fechamento.setText("Fechamento do Caixa");
                btn_fechamento.setBorder(null);
                btn_fechamento.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                btn_fechamento.setOpaque(false);
                btn_fechamento.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        btn_fechamentoActionPerformed(evt);
                    }
                });

                javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
                jPanel2.setLayout(jPanel2Layout);
                // The two combo boxes stretch to the panel width. The date choosers are fixed at
                // 126 pixels, with their spinners beside them. btn_fechamento (179 pixels) is
                // pushed to the right of the radio buttons by a growing gap.
                jPanel2Layout.setHorizontalGroup(
                        jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                        .addGap(5, 5, 5)
                                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(txt_terminal, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(txt_usuario, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addGroup(jPanel2Layout.createSequentialGroup()
                                                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                                        .addComponent(jLabel2)
                                                                        .addGroup(jPanel2Layout.createSequentialGroup()
                                                                                .addComponent(txt_data_final, javax.swing.GroupLayout.PREFERRED_SIZE, 126, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(txt_hora_final))
                                                                        .addComponent(jLabel4)
                                                                        .addGroup(jPanel2Layout.createSequentialGroup()
                                                                                .addComponent(txt_data_inicial, javax.swing.GroupLayout.PREFERRED_SIZE, 126, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(txt_hora_inicial, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                                                .addGroup(jPanel2Layout.createSequentialGroup()
                                                                        .addComponent(btn_aplicar_filtro, javax.swing.GroupLayout.PREFERRED_SIZE, 126, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                        .addComponent(btn_remover_filtro, javax.swing.GroupLayout.PREFERRED_SIZE, 135, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                                .addComponent(jLabel1)
                                                                .addComponent(jLabel3))
                                                        .addGap(0, 0, Short.MAX_VALUE))
                                                .addGroup(jPanel2Layout.createSequentialGroup()
                                                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                                .addComponent(filtro_terminal)
                                                                .addComponent(filtro_usuario))
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(btn_fechamento, javax.swing.GroupLayout.PREFERRED_SIZE, 179, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                        .addGap(5, 5, 5))
                );
                // Top to bottom, the order is: radio buttons beside btn_fechamento, then each
                // label over its field with 3-pixel gaps and 10 pixels between groups, then the
                // two filter buttons on a shared baseline.
                jPanel2Layout.setVerticalGroup(
                        jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addGroup(jPanel2Layout.createSequentialGroup()
                                                        .addGap(5, 5, 5)
                                                        .addComponent(filtro_terminal, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                        .addComponent(filtro_usuario, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                                                        .addContainerGap()
                                                        .addComponent(btn_fechamento, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jLabel1)
                                        .addGap(3, 3, 3)
                                        .addComponent(txt_terminal, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(10, 10, 10)
                                        .addComponent(jLabel3)
                                        .addGap(3, 3, 3)
                                        .addComponent(txt_usuario, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(10, 10, 10)
                                        .addComponent(jLabel2)
                                        .addGap(3, 3, 3)
                                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                .addComponent(txt_hora_inicial)
                                                .addComponent(txt_data_inicial, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGap(10, 10, 10)
                                        .addComponent(jLabel4)
                                        .addGap(3, 3, 3)
                                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                .addComponent(txt_hora_final, javax.swing.GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
                                                .addComponent(txt_data_final, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGap(10, 10, 10)
                                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(btn_aplicar_filtro, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(btn_remover_filtro, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGap(3, 3, 3))
                );
            } catch (Exception e) {
                // A failure here is printed to standard error only. It is not logged through
                // Class_Save_Erros the way the handlers below log theirs.
                e.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // btn_saque, btn_deposito and btn_estorno are configured outside the try blocks and placed
        // above the filter panel in the desktop layout.
        btn_saque.setFont(new java.awt.Font("Verdana", 0, 12));
        btn_saque.setIcon(new ImageIcon(getClass().getResource("/imagens/saques.png")));
        btn_saque.setText("Realizar Saque");
        btn_saque.setBorder(null);
        btn_saque.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        btn_saque.setOpaque(false);
        btn_saque.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_saqueActionPerformed(evt);
            }
        });

        btn_deposito.setFont(new java.awt.Font("Verdana", 0, 12));
        btn_deposito.setIcon(new ImageIcon(getClass().getResource("/imagens/depositos.png")));
        btn_deposito.setText("Realizar Dep\u00f3sito");
        btn_deposito.setBorder(null);
        btn_deposito.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        btn_deposito.setOpaque(false);
        btn_deposito.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_depositoActionPerformed(evt);
            }
        });

        btn_estorno.setFont(new java.awt.Font("Verdana", 0, 12));
        btn_estorno.setIcon(new ImageIcon(getClass().getResource("/imagens/cancelar.png")));
        btn_estorno.setText("Estorno");
        btn_estorno.setBorder(null);
        btn_estorno.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        btn_estorno.setOpaque(false);
        btn_estorno.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_estornoActionPerformed(evt);
            }
        });

        // Every fixed panel and button sits on the desktop pane's default layer.
        desktop.setLayer(jPanel1, javax.swing.JLayeredPane.DEFAULT_LAYER);
        desktop.setLayer(Panel_Grafico, javax.swing.JLayeredPane.DEFAULT_LAYER);
        desktop.setLayer(jPanel2, javax.swing.JLayeredPane.DEFAULT_LAYER);
        desktop.setLayer(btn_saque, javax.swing.JLayeredPane.DEFAULT_LAYER);
        desktop.setLayer(btn_deposito, javax.swing.JLayeredPane.DEFAULT_LAYER);
        desktop.setLayer(btn_estorno, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // The table panel spans the full width. Below it, the chart sits on the left at 550
        // pixels, and the three action buttons and the filter panel stack to its right.
        javax.swing.GroupLayout desktopLayout = new javax.swing.GroupLayout(desktop);
        desktop.setLayout(desktopLayout);
        desktopLayout.setHorizontalGroup(
                desktopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(desktopLayout.createSequentialGroup()
                                .addComponent(Panel_Grafico, javax.swing.GroupLayout.PREFERRED_SIZE, 550, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(desktopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(desktopLayout.createSequentialGroup()
                                                .addComponent(btn_saque, javax.swing.GroupLayout.PREFERRED_SIZE, 147, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btn_deposito, javax.swing.GroupLayout.PREFERRED_SIZE, 157, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btn_estorno, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addGap(5, 5, 5))))
        );
        // Vertically, the table panel takes all spare height. The chart is held at 380 pixels, and
        // a growing gap separates the action buttons from the filter panel beneath them.
        desktopLayout.setVerticalGroup(
                desktopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(desktopLayout.createSequentialGroup()
                                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(5, 5, 5)
                                .addGroup(desktopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addGroup(desktopLayout.createSequentialGroup()
                                                .addGroup(desktopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                        .addComponent(btn_saque, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btn_deposito, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btn_estorno, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, 0))
                                        .addComponent(Panel_Grafico, javax.swing.GroupLayout.PREFERRED_SIZE, 380, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, 0))
        );

        // The content pane holds only the desktop pane, stretched in both directions.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(desktop, javax.swing.GroupLayout.Alignment.TRAILING)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(desktop)
        );

        // pack sizes the frame from the preferred sizes set in the layouts above.
        pack();
    }

    /**
     * Picks the period class according to the selected radio button; if neither is selected,
     * nothing runs. Both calls are static and take no arguments.
     */
    private void btn_aplicar_filtroActionPerformed(java.awt.event.ActionEvent evt) {
        if (filtro_terminal.isSelected()){
            Class_Gera_Grafico_Periodo_Terminal.Grafico_Periodo();
        } else if (filtro_usuario.isSelected()){
            Class_Gera_Grafico_Periodo_Usuario.Grafico_Periodo();
        }
    }

    /**
     * Calls the same routine the constructor ends with. The radio buttons, combo boxes and date
     * and time widgets are left as they are.
     */
    private void btn_remover_filtroActionPerformed(java.awt.event.ActionEvent evt) {
        Class_Gera_Grafico_Inicial.Grafico_Inicial();
    }

    private void btn_saqueActionPerformed(ActionEvent evt) {
        // Starts as granted, so a user whose CON_ACES_CAIXA_SAQUE flag is true goes straight to
        // the sub-frame without seeing the access dialog.
        boolean acess = true;
        //USUÁRIO SEM PERMISSÃO DE ACESSO
        if (Class_Variaveis_Caixa.CON_ACES_CAIXA_SAQUE == false){
            //Verifica permissão
            Interface_Acesso_Restrito view = new Interface_Acesso_Restrito(null, true);
            // The static PERMISSION_SUCESS flag is read as soon as setVisible returns, so this
            // check relies on that call blocking until the dialog closes.
            view.setVisible(true);
            if (Interface_Acesso_Restrito.PERMISSION_SUCESS){
                // Clearing the flag uses up the grant, so the next click asks again instead of
                // passing on a leftover true.
                Interface_Acesso_Restrito.PERMISSION_SUCESS = false;
                acess = true;
            } else {
                acess = false;
            }
        }
        if (acess) {
            try {
                // The new frame is added to the shared desktop pane, so it opens inside this
                // window, and it is given this frame's icon.
                JInternalFrame view = new Interface_Caixa_Saque();
                desktop.add(view);
                Class_Centralize_JInternalFrame.CentralizaInternalFrame(this, view);
                view.setFrameIcon(this.getFrameIcon());
                view.setTitle("Realizar Saque do Caixa");
                // setSelected can throw PropertyVetoException. That, and any exception from the
                // constructor or centring call, lands in the catch below.
                view.setSelected(true);
                view.setVisible(true);
            } catch (Exception e) {
                // The error is logged under the CAIXA and INTERFACE_CAIXA tags, then its text is
                // shown to the user.
                Class_Save_Erros.Save_Erros("CAIXA", "INTERFACE_CAIXA", e.toString());
                IbrOptionpane.Show(null, e.toString());
            }
        } else {
            // Reached only when the access dialog did not set the permission flag.
            IbrOptionpane.Show(null, "Usu\u00e1rio sem permiss\u00e3o de acesso!");
        }
    }

    private void btn_depositoActionPerformed(ActionEvent evt) {
        // Same flow as btn_saqueActionPerformed, gated by CON_ACES_CAIXA_DEPOSITO and opening
        // Interface_Caixa_Deposito.
        boolean acess = true;
        //USUÁRIO SEM PERMISSÃO DE ACESSO
        if (Class_Variaveis_Caixa.CON_ACES_CAIXA_DEPOSITO == false){
            //Verifica permissão
            Interface_Acesso_Restrito view = new Interface_Acesso_Restrito(null, true);
            view.setVisible(true);
            // The grant is read and then cleared in the same way as for the withdrawal button, so
            // each dialog approval opens at most one deposit frame.
            if (Interface_Acesso_Restrito.PERMISSION_SUCESS){
                Interface_Acesso_Restrito.PERMISSION_SUCESS = false;
                acess = true;
            } else {
                acess = false;
            }
        }
        if (acess) {
            try {
                JInternalFrame view = new Interface_Caixa_Deposito();
                desktop.add(view);
                Class_Centralize_JInternalFrame.CentralizaInternalFrame(this, view);
                view.setFrameIcon(this.getFrameIcon());
                view.setTitle("Realizar Dep\u00f3sito no Caixa");
                view.setSelected(true);
                view.setVisible(true);
            } catch (Exception e) {
                Class_Save_Erros.Save_Erros("CAIXA", "INTERFACE_CAIXA", e.toString());
                IbrOptionpane.Show(null, e.toString());
            }
        } else {
            IbrOptionpane.Show(null, "Usu\u00e1rio sem permiss\u00e3o de acesso!");
        }
    }

    private void filtro_terminalActionPerformed(java.awt.event.ActionEvent evt) {
        if (filtro_terminal.isSelected()){
            txt_usuario.setSelectedIndex(0);
            txt_usuario.setEnabled(false);
            txt_terminal.setEnabled(true);
        }
    }

    private void filtro_usuarioActionPerformed(java.awt.event.ActionEvent evt) {
        // This is the mirror of the terminal handler: the terminal combo returns to its first
        // entry and is locked, and the user combo is unlocked.
        if (filtro_usuario.isSelected()){
            // Without general access the combo may hold no terminal at all.
            if (txt_terminal.getItemCount() > 0){
                txt_terminal.setSelectedIndex(0);
            }
            txt_terminal.setEnabled(false);
            txt_usuario.setEnabled(true);
        }
    }

    private void btn_estornoActionPerformed(java.awt.event.ActionEvent evt) {
        // Same flow as btn_saqueActionPerformed, gated by CON_ACES_CAIXA_ESTORNO and opening
        // Interface_Caixa_Estorno.
        boolean acess = true;
        //USUÁRIO SEM PERMISSÃO DE ACESSO
        if (Class_Variaveis_Caixa.CON_ACES_CAIXA_ESTORNO == false){
            //Verifica permissão
            Interface_Acesso_Restrito view = new Interface_Acesso_Restrito(null, true);
            view.setVisible(true);
            // The grant is read and then cleared in the same way, so each approval opens one
            // reversal frame.
            if (Interface_Acesso_Restrito.PERMISSION_SUCESS){
                Interface_Acesso_Restrito.PERMISSION_SUCESS = false;
                acess = true;
            } else {
                acess = false;
            }
        }
        if (acess) {
            try {
                JInternalFrame view = new Interface_Caixa_Estorno();
                desktop.add(view);
                Class_Centralize_JInternalFrame.CentralizaInternalFrame(this, view);
                view.setFrameIcon(this.getFrameIcon());
                view.setTitle("Estorno (Dep\u00f3sitos / Saques)");
                view.setSelected(true);
                view.setVisible(true);
            } catch (Exception e) {
                Class_Save_Erros.Save_Erros("CAIXA", "INTERFACE_CAIXA", e.toString());
                IbrOptionpane.Show(null, e.toString());
            }
        } else {
            IbrOptionpane.Show(null, "Usu\u00e1rio sem permiss\u00e3o de acesso!");
        }
    }

    /**
     * Unlike the other three buttons, this one has no permission check. Only PropertyVetoException
     * is caught, so an unchecked exception from creating the frame propagates out of the handler.
     */
    private void btn_fechamentoActionPerformed(ActionEvent evt) {
        try {
            JInternalFrame view = new Interface_Fechamento_Caixa();
            desktop.add(view);
            Class_Centralize_JInternalFrame.CentralizaInternalFrame(this, view);
            view.setFrameIcon(this.getFrameIcon());
            view.setTitle("Fechamento do Caixa");
            view.setSelected(true);
            view.setVisible(true);
        } catch (PropertyVetoException e) {
            Class_Save_Erros.Save_Erros("CAIXA", "INTERFACE_CAIXA", e.toString());
            IbrOptionpane.Show(null, e.toString());
        }
    }

    //FILL COMBOBOX USERS
    private static void Vendedores(){
        try {
            txt_usuario.removeAllItems();
            txt_usuario.addItem("Todos");
            // try-with-resources closes the result set, statement and connection in reverse order
            // of opening, both on normal exit and when an exception is thrown.
            try (Connection conn = Class_Conexao.GetConnection();
                 PreparedStatement Pstmt = conn.prepareStatement("select USER_ID, USER_NAME from USERS order by USER_ID asc")){
                try (ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()){
                        txt_usuario.addItem(rs.getString(1) + ". " + rs.getString(2));
                    }
                }
            }
        } catch (Exception e){
            // Entries added before a failure stay in the combo. The error is logged and shown, and
            // the constructor continues with Terminais.
            Class_Save_Erros.Save_Erros("CAIXA", "INTERFACE_CAIXA", e.toString());
            IbrOptionpane.Show(null, e.toString());
        }
    }
    //FILL COMBOBOX TERMINALS
    private static void Terminais(){
        // Fills the terminal combo in one of two modes, chosen by the general-flow access flag.
        try{
            if (Class_Variaveis_Caixa.CON_ACES_CAIXA_FLUXO_GERAL == true){
                txt_terminal.removeAllItems();
                txt_terminal.addItem("Todos");
                try (Connection conn = Class_Conexao.GetConnection();
                     PreparedStatement Pstmt = conn.prepareStatement("select CONFIG_NAME_TERMINAL from CONFIGURACOES order by CONFIG_NAME_TERMINAL asc")){
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        while (rs.next()){
                            txt_terminal.addItem(rs.getString(1));
                        }
                    }
                }
            } else {
                txt_terminal.removeAllItems();
                try (Connection conn = Class_Conexao.GetConnection();
                     PreparedStatement Pstmt = conn.prepareStatement("select CONFIG_NAME_TERMINAL from CONFIGURACOES where CONFIG_MAC = ?")){
                    // SYSTEM_ID is passed as a bound parameter rather than concatenated into the
                    // SQL text.
                    Pstmt.setString(1, Class_Variaveis_Caixa.SYSTEM_ID);
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        if (rs.next()){
                            txt_terminal.addItem(rs.getString(1));
                        }
                    }
                }
            }
        } catch (Exception e){
            // The error is logged under the same tags as the other handlers and shown to the user.
            // The combo keeps whatever was added before the failure.
            Class_Save_Erros.Save_Erros("CAIXA", "INTERFACE_CAIXA", e.toString());
            IbrOptionpane.Show(null, e.toString());
        }
    }

}
