/*
 * Home screen: the "mecanismo" string comes from the fragment arguments and the Person comes from
 * the stored session, both in onCreate, and onViewCreated wires three coloured panels and five
 * icons to navigation. Each panel opens TiposActivity with its own "tipo" code. The profile and
 * favourites icons show a login prompt when mecanismo equals "anonimo" and otherwise open
 * PerfilActivity. The search icon swaps a search fragment into the activity's content_frame, and
 * the map and builders icons start their activities. Every click handler reads mecanismo and
 * person, so onCreate must have filled them before the view is shown.
 */
package garverex.com.construoferta;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garverex.com.construoferta.Modelo.Person;
import garverex.com.construoferta.Utilidades.SessionManagment;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InicioFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InicioFragment extends Fragment {

    /**
     * Session user loaded in onCreate; it is forwarded as the "person" extra to the profile,
     * builders and search screens.
     */
    Person person;
    /**
     * Access mode passed in through the arguments. The value "anonimo" blocks the profile and
     * favourites screens, and every navigation forwards it unchanged.
     */
    String  mecanismo;
    LinearLayout lyazul, lynaranja, lyverde;
    ImageView btnperfil, btnfavoritos, btnbuscador, btnmapa, btnconstructoras;

    public InicioFragment() {

    }

    /**
     * onCreate reads "mecanismo" back from getArguments(), so instances must be built here rather
     * than through the bare constructor. Arguments held in the Bundle are restored when the system
     * recreates the fragment.
     */
    public static InicioFragment newInstance(String mecanismo) {
        InicioFragment fragment = new InicioFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mecanismo",mecanismo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mecanismo = getArguments().getString("mecanismo");
        SessionManagment sessionManagment = new SessionManagment();
        // Uses the application context, so the lookup does not hold on to the hosting activity.
        this.person = sessionManagment.GetPersonSession(getActivity().getApplicationContext());

        // Requires a non-null person with a non-null Email. When Email is empty, the session is
        // read a second time through a new SessionManagment.
        if(person.Email.isEmpty()) {
            SessionManagment sesion = new SessionManagment();
            person = sesion.GetPersonSession(getActivity().getApplicationContext());
        }
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
        // getView() returns the view inflated by onCreateView, which runs before this callback, so
        // all findViewById lookups here resolve inside fragment_inicio.
        TextView textView2 = (TextView)getView().findViewById(R.id.textView2);
        textView2.setTextColor(getResources().getColor(R.color.red));

        lyazul = (LinearLayout)getView().findViewById(R.id.lyAzul);
        // The three panels differ only in the "tipo" extra sent to TiposActivity: azul sends 0,
        // naranja sends 1, verde sends 2.
        lyazul.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent irTipos = new Intent(getActivity(), TiposActivity.class);
                irTipos.putExtra("tipo", 0);
                irTipos.putExtra("mecanismo",mecanismo);
                startActivity(irTipos);
            }

        });
        lynaranja = (LinearLayout)getView().findViewById(R.id.lynaranja);
        lynaranja.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent irTipos = new Intent(getActivity(), TiposActivity.class);
                irTipos.putExtra("tipo",1);
                irTipos.putExtra("mecanismo",mecanismo);
                startActivity(irTipos);
            }

        });
        lyverde = (LinearLayout)getView().findViewById(R.id.lyverde);
        lyverde.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent irTipos = new Intent(getActivity(), TiposActivity.class);
                irTipos.putExtra("tipo",2);
                irTipos.putExtra("mecanismo",mecanismo);
                startActivity(irTipos);
            }

        });

        this.btnperfil = (ImageView)getView().findViewById(R.id.btnperfil);
        this.btnfavoritos = (ImageView)getView().findViewById(R.id.btnfavoritos);
        btnbuscador = (ImageView)getView().findViewById(R.id.btnbuscador);
        btnmapa = (ImageView)getView().findViewById(R.id.btnmapa);
        btnconstructoras = (ImageView)getView().findViewById(R.id.btnconstructoras);

        // Captured once so the dialog and login intent below use the hosting activity. The
        // favourites handler calls getActivity() at click time instead.
        final Context _context = getActivity();

        this.btnperfil.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                // For anonymous users a dialog is shown instead of the profile. Its positive
                // button opens LoginActivity with "loginre" set to true.
                if(mecanismo.equals("anonimo")){

                    new AlertDialog.Builder(_context)
                            .setTitle("Mensaje")
                            .setMessage("Debes iniciar sesión")
                            .setPositiveButton("Iniciar Sesión", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(_context, LoginActivity.class);
                                    intent.putExtra("loginre",true);
                                    _context.startActivity(intent);
                                }
                            })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                }else {
                    Intent perfil = new Intent(getActivity(), PerfilActivity.class);
                    perfil.putExtra("mecanismo",mecanismo);
                    perfil.putExtra("person",person);
                    startActivity(perfil);
                }
            }
        });

        this.btnfavoritos.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if(mecanismo.equals("anonimo")){

                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setTitle("Mensaje")
                            .setMessage("Debes iniciar sesión")
                            .setPositiveButton("Iniciar Sesión", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.putExtra("loginre",true);
                                    getActivity().startActivity(intent);
                                }
                            })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                }else {
                    // Same PerfilActivity launch as the profile icon plus "tab" = 1, so favourites
                    // reaches the profile screen with a different tab value.
                    Intent perfil = new Intent(getActivity(), PerfilActivity.class);
                    perfil.putExtra("mecanismo",mecanismo);
                    perfil.putExtra("person",person);
                    perfil.putExtra("tab", 1);
                    startActivity(perfil);
                }
            }
        });

        btnbuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace() removes whatever fragment sits in content_frame, this one included. No
                // back-stack entry is added, so Back does not bring this screen back.
                FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                buscadorViviendaFragment fragment = buscadorViviendaFragment.newInstance(mecanismo,person);
                tx.replace(R.id.content_frame, fragment);
                tx.commit();
            }
        });

        btnmapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen receives only mecanismo, not the person.
                Intent mapas = new Intent(getActivity(), MapaProyectosActivity.class);
                mapas.putExtra("mecanismo",mecanismo);
                startActivity(mapas);
            }
        });

        btnconstructoras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ConstructoraaActivity.class);
                intent.putExtra("mecanismo",mecanismo);
                intent.putExtra("person",person);
                startActivity(intent);
            }
        });
    }

    /**
     * The view is inflated unattached (attachToRoot false); the container is used only for layout
     * parameters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inicio, container, false);
    }

}
