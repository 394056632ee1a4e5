package futura.android.firebase;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Inscreve o aparelho nos topicos de notificacao do aplicativo: o topico global (se o aplicativo
 * quiser), o topico do aplicativo e, quando informados, o do cliente e o do token do aplicativo.
 */
public class FirebaseCloudMessagingController {

    public static final String TOPICO_GLOBAL = "global";

    /** Configuracao de notificacoes fornecida pela aplicacao. */
    public interface FirebaseCloudMessagingApp {
        /** Cliente do aparelho (0 = nenhum). */
        int onGetClienteId();

        boolean shouldSubscribeToGlobalTopic();

        String onGetAppTopic();

        /** Token da configuracao do aplicativo (null = nenhum). */
        String onGetToken();
    }

    public static void init(FirebaseCloudMessagingApp app) {
        FirebaseMessaging fcm = FirebaseMessaging.getInstance();
        if (app.shouldSubscribeToGlobalTopic())
            fcm.subscribeToTopic(TOPICO_GLOBAL);

        // Without an app topic only the global topic (if wanted) is subscribed, and the client and
        // token topics are skipped too.
        String topico = app.onGetAppTopic();
        if (topico == null || topico.trim().isEmpty())
            return;
        fcm.subscribeToTopic(topico);
        // For example, app topic "vendas", client 12 and token " abc " subscribe "vendas",
        // "vendas-cliente-12" and "vendas-abc".
        if (app.onGetClienteId() > 0)
            fcm.subscribeToTopic(topico + "-cliente-" + app.onGetClienteId());
        String token = app.onGetToken();
        if (token != null && !token.trim().isEmpty())
            fcm.subscribeToTopic(topico + "-" + token.trim());
    }
}
