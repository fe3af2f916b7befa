/* Stand-in for ExoPlayer's HandlerWrapper over an android Handler a: c = post, a(what, obj) = obtainMessage,
 * whose a() = sendToTarget. */
package n0;

import android.os.Handler;
import android.os.Message;

public final class y_2 {
    public final Handler a;

    public y_2(Handler handler) {
        a = handler;
    }

    public boolean c(Runnable task) {
        return a.post(task);
    }

    public Msg a(int what, Object obj) {
        return new Msg(a.obtainMessage(what, obj));
    }

    public static final class Msg {
        private final Message message;

        Msg(Message message) {
            this.message = message;
        }

        public void a() {
            message.sendToTarget();
        }
    }
}
