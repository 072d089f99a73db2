/*
 * Keeps login state in two private SharedPreferences files. "session" holds a username and a
 * timestamp in epoch milliseconds, and "person" holds the profile fields that GetPersonSession
 * turns back into a Person. createSession and CloseSession both go through SetSession with the
 * current time. Closing writes an empty username rather than removing keys, and it leaves the
 * person file untouched.
 */
package garverex.com.construoferta.Utilidades;

import android.content.Context;
import android.content.SharedPreferences;

import garverex.com.construoferta.Modelo.Person;

import java.util.Date;

public class SessionManagment {

    /**
     * Both keys are written through one editor and committed synchronously, so an immediate read
     * sees them. fecha must not be null, because getTime is called on it.
     */
    public void SetSession(String username, java.util.Date fecha, Context context) {
        SharedPreferences session = context.getSharedPreferences("session", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = session.edit();
        editor.putString("username", username);
        editor.putLong("fecha", fecha.getTime());
        editor.commit();
    }

    public void SetPerson(String nombre, String urlfoto, String email, String movil, String mecanismo, Context context) {
        SharedPreferences session = context.getSharedPreferences("person", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = session.edit();
        editor.putString("nombre", nombre);
        editor.putString("urlfoto", urlfoto);
        // The email is stored under "urlemail"; GetPersonSession reads that same key, so the two
        // must change together.
        editor.putString("urlemail", email);
        editor.putString("movil", movil);
        editor.putString("mecanismo", mecanismo);
        editor.commit();
    }

    public Person GetPersonSession(Context context) {
        SharedPreferences session = context.getSharedPreferences("person", context.MODE_PRIVATE);
        // Missing keys yield empty strings, so a never-saved profile still comes back as a Person
        // whose fields are all empty rather than null.
        String nombre = session.getString("nombre", "");
        String urlfoto = session.getString("urlfoto", "");
        String email = session.getString("urlemail", "");
        String movil = session.getString("movil", "");
        String mecanismo = session.getString("mecanismo", "");
        return new Person(nombre, email, urlfoto,movil,mecanismo);
    }



    public String GetSessionUsername(Context context) {
        SharedPreferences session = context.getSharedPreferences("session", context.MODE_PRIVATE);
        return session.getString("username", "");
    }

    public Long GetTimeSession(Context context) {
        Date currentDate = new java.util.Date();
        SharedPreferences session = context.getSharedPreferences("session", context.MODE_PRIVATE);
        // When no fecha was ever stored, the current time is returned, so a session that was never
        // created reads as just created.
        return session.getLong("fecha", currentDate.getTime());
    }

    public void createSession(String username,Context context) {
        Date currentDate = new java.util.Date();
        SetSession(username, currentDate,context);
    }


    public void CloseSession(Context context) {
        Date currentDate = new java.util.Date();
        SetSession("",currentDate,context);

    }

}
