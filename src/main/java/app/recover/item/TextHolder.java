/*
 * Holds the single text view of a RecyclerView row, looked up once when the holder is created.
 */
package app.recover.item;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landario.recoverbin.subs.R;

public class TextHolder extends RecyclerView.ViewHolder {

    public TextView text;

    public TextHolder(View itemView) {
        super(itemView);

        text = (TextView) itemView.findViewById(R.id.itemText);
    }
}
