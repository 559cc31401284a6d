/*
 * Inflates the drawer's layout and wires its single entry. The host must call setDrawerListener,
 * and setUp once its activity holds the drawer's container view, before the entry can be tapped,
 * because the click handler uses the listener, the DrawerLayout and the container view these set.
 */
package com.raltevo.trungviet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bktranslator.trungviet.R;

/**
 * The navigation drawer. Its one entry, the language choice, is handed to the listener as
 * position 0, and the drawer closes.
 */
public class FragmentDrawer extends Fragment {
    private View containerView;
    private DrawerLayout drawerLayout;
    private NavigationListener drawerListener;

    public interface NavigationListener {
        void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(NavigationListener listener) {
        drawerListener = listener;
    }

    /**
     * The container is looked up by id in the host activity so closeDrawer knows which child of
     * the DrawerLayout to close; the toolbar argument is not used.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        layout.findViewById(R.id.tv_choose_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the drawer closes, with the tapped view and the fixed
                // position 0.
                drawerListener.onDrawerItemSelected(view, 0);
                drawerLayout.closeDrawer(containerView);
            }
        });
        return layout;
    }
}
