/*
 * Base activity that puts a navigation layout above each screen's content. onCreate replaces the
 * content root's children with a vertical LinearLayout holding the navigation layout. Every
 * setContentView overload appends below it and then looks up the navigation views. Subclasses must
 * call setContentView only after super.onCreate, because the container is created there.
 */
package app.remote.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velnorel.dtsdk.R;

public abstract class NavigationActivity extends AppCompatActivity {

    public LinearLayout contentContainer;
    public ImageButton leftButton;
    public TextView titleView;
    public ImageButton rightButton;
    public View topNavigationView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int contentViewId = R.layout.layout_navigation;
        // Clearing android.R.id.content first leaves the new container as its only child.
        ViewGroup decorView = findViewById(android.R.id.content);
        decorView.removeAllViews();

        contentContainer = new LinearLayout(this);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        decorView.addView(contentContainer);

        // Attaching to the container puts the navigation layout first, above any views added
        // later.
        LayoutInflater.from(this).inflate(contentViewId, contentContainer, true);
    }

    /**
     * Fields get whatever findViewById returns, which is null for any id absent from the current
     * hierarchy; this runs after each content change.
     */
    public final void initNavigationViews() {
        leftButton = findViewById(R.id.navigation_left_button);
        titleView = findViewById(R.id.navigation_title);
        rightButton = findViewById(R.id.navigation_right_button);
        topNavigationView = findViewById(R.id.navigation_top_navigation_view);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, contentContainer, true);
        initNavigationViews();
    }

    @Override
    public void setContentView(View view) {
        contentContainer.addView(view);
        initNavigationViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.addView(view, params);
        initNavigationViews();
    }
}
