/*
 * Reads the JSON asset into SysConfig, replacing what it held before. The "padrao" object replaces
 * the default, and each key of "empresas" becomes an integer company id with its own entry. A
 * company entry without "validar_comanda" copies the default, so "padrao" must be read before
 * "empresas".
 */
package melbeTec.config;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import futura.android.application.br.ApplicationContext;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

/**
 * Fills SysConfig from the app asset "sysconfig.json", for example
 * {"padrao": {"validar_comanda": false}, "empresas": {"1": {"validar_comanda": true}}}.
 * Without the asset every company gets the defaults (no comanda validation).
 */
public class SysConfigLoader {

    public static final String ARQUIVO = "sysconfig.json";

    private static SysConfigLoader instance = null;

    public static SysConfigLoader getInstance() {
        if (instance == null)
            instance = new SysConfigLoader();
        return instance;
    }

    protected SysConfigLoader() {
    }

    public void load(SysConfig config) {
        // Cleared first, so a reload without the asset leaves only the built-in default.
        config.clear();
        try (InputStream in = ApplicationContext.get().getAssets().open(ARQUIVO);
             Reader reader = new InputStreamReader(in, "UTF-8")) {
            JsonObject raiz = JsonParser.parseReader(reader).getAsJsonObject();

            if (raiz.has("padrao"))
                config.setPadrao(lerEmpresa(raiz.getAsJsonObject("padrao"), new SysConfig.Empresa(false)));

            if (raiz.has("empresas"))
                for (Map.Entry<String, JsonElement> item : raiz.getAsJsonObject("empresas").entrySet())
                    config.putEmpresa(Integer.valueOf(item.getKey().trim()),
                            lerEmpresa(item.getValue().getAsJsonObject(), config.getEmpresa(null)));
        } catch (FileNotFoundException ex) {
            // No configuration file: the defaults apply.
        } catch (Exception ex) {
            // Malformed JSON or a non-boolean value is only logged, and settings stored before the
            // error remain.
            Log.e("SysConfigLoader", "[load] " + ARQUIVO, ex);
        }
    }

    /**
     * Falls back to padrao's value when the key is absent.
     */
    private static SysConfig.Empresa lerEmpresa(JsonObject json, SysConfig.Empresa padrao) {
        boolean validarComanda = json.has("validar_comanda")
                ? json.get("validar_comanda").getAsBoolean()
                : padrao.validarComanda();
        return new SysConfig.Empresa(validarComanda);
    }
}
