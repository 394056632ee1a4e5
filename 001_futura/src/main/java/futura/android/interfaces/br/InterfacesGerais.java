package futura.android.interfaces.br;

public class InterfacesGerais {

    /** Retorno de uma entrada de texto. */
    public interface OnSetText {
        /**
         * Receives the text exactly as typed, which may be empty.
         */
        void SetText(String texto);
    }

    /** Implementacao do replicador usada pelo aplicativo. */
    public enum ReplicadorClasseTipo {
        PADRAO
    }
}
