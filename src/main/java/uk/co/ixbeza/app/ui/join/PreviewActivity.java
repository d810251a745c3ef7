package uk.co.ixbeza.app.ui.join;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.databinding.ActivityPreviewBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.main.PreviewMapFragment;

/**
 * Shows one of the game's maps with its hotspots outside play. The map is the one whose server id
 * is given as "mapIdToLoad" (GameManager falls back to the game's first map). A manager sees every
 * hotspot. Done closes the screen.
 */
public class PreviewActivity extends AppCompatActivity {

    /**
     * Read by PreviewMapFragment once its view is attached.
     */
    public LicenseeMap mapToSet;

    private GameManager mGameManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameManager = GameManager.getInstance(this);
        mapToSet = mGameManager.getLicenseeMapForServerId(getIntent().getIntExtra("mapIdToLoad", 0));

        ActivityPreviewBinding binding = ActivityPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        if (getSupportFragmentManager().findFragmentById(R.id.preview_map_fragment) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.preview_map_fragment, new PreviewMapFragment()).commit();
        }
        binding.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public boolean isGamesMaster() {
        return mGameManager.getCurrentPlayer() != null && mGameManager.getCurrentPlayer().isManager();
    }
}
