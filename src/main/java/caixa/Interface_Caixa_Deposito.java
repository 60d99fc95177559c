package caixa;

/**
 * Deposit screen: the withdrawal screen recording into CAIXA_DEPOSITOS.
 */
public class Interface_Caixa_Deposito extends Interface_Caixa_Saque {

    public Interface_Caixa_Deposito() {
        // The columns are in the same order as the withdrawal insert, which the parameter indexes
        // rely on.
        super("insert into CAIXA_DEPOSITOS (CAIXA_DEP_VALOR,CAIXA_DEP_MOTIVO,CAIXA_DEP_DATA,CAIXA_DEP_TERMINAL,CAIXA_DEP_USER) values (?,?,?,?,?)");
    }
}
