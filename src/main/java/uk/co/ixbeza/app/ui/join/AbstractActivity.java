package uk.co.ixbeza.app.ui.join;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the join screens and of the other plain screens that extend it.
 */
public abstract class AbstractActivity extends AppCompatActivity {
}
