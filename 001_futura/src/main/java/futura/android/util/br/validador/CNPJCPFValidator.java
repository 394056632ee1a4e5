package futura.android.util.br.validador;

/**
 * Check-digit validation of CPF (11 digits) and CNPJ (14 digits); mask characters are ignored.
 */
public class CNPJCPFValidator {

    private static CNPJCPFValidator instance;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized CNPJCPFValidator getInstance() {
        if (instance == null)
            instance = new CNPJCPFValidator();
        return instance;
    }

    public boolean validaCnpjCpf(String valor) {
        String numeros = valor.replaceAll("[^0-9]", "");
        // Repeated digits (000.000.000-00 ...) pass the arithmetic but are not valid documents.
        if (numeros.matches("(\\d)\\1*"))
            return false;
        // CPF: the first check digit (index 9) uses weights 10..2, and the second (index 10) uses
        // 11..2 over digits that include the first.
        if (numeros.length() == 11)
            return confere(numeros, 9, new int[]{10, 9, 8, 7, 6, 5, 4, 3, 2})
                    && confere(numeros, 10, new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2});
        // CNPJ: weights 5..2 then 9..2 for index 12, and 6..2 then 9..2 for index 13.
        if (numeros.length() == 14)
            return confere(numeros, 12, new int[]{5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2})
                    && confere(numeros, 13, new int[]{6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2});
        return false;
    }

    /** Checks the digit at posicao against the weighted sum (mod 11) of the digits before it. */
    private boolean confere(String numeros, int posicao, int[] pesos) {
        int soma = 0;
        for (int i = 0; i < posicao; i++)
            soma += (numeros.charAt(i) - '0') * pesos[i];
        int resto = soma % 11;
        // A remainder of 0 or 1 gives 0. For example, sum 100 gives remainder 1 and digit 0; sum
        // 295 gives remainder 9 and digit 11 - 9 = 2.
        int digito = resto < 2 ? 0 : 11 - resto;
        return numeros.charAt(posicao) - '0' == digito;
    }
}
