package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.taptap.scegame.container.uninstall_dradabex.UrhoXSCEGameUninstallService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * ServiceBinder's two service calls on the SCE uninstall service: kind 1 binds the connection it is
 * given (and answers whether the bind went out), kind 2 unbinds it.
 */
public final class ServiceAction implements Function1 {
    public final Context context;
    public final int kind;

    public ServiceAction(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object connection) {
        if (kind == 1) {
            Intent intent = new Intent(context, UrhoXSCEGameUninstallService.class);
            return context.bindService(intent, (ServiceConnection) connection, Context.BIND_AUTO_CREATE);
        }
        context.unbindService((ServiceConnection) connection);
        return Unit.INSTANCE;
    }
}
