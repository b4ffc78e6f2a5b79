package es.zensavia.http;

/**
 * Ответ сервера проверки штрих-кода: код и описание.
 */
public class CheckBarcodeResult {

    private final String code;
    private final String description;

    public CheckBarcodeResult(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public CheckBarcodeResult(int code, String description) {
        this(String.valueOf(code), description);
    }
}
