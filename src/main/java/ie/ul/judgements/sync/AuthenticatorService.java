package ie.ul.judgements.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
//Service that exposes the IBinder so that the system may access the Authenticator.
  @Override
  public IBinder onBind(Intent intent) { 
    // A new Authenticator is built on every bind, always over the application context.
    return new Authenticator(getApplicationContext()).getIBinder(); 
  }
}
