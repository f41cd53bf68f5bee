/*
 * Plain AppCompatActivity layer that BaseActivity builds on; it adds nothing.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

public class ThemedActivity extends AppCompatActivity {

}
