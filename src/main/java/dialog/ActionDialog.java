/*
 * The app's dialog: a title, an optional message, an optional input field, rows and action
 * buttons, built by one of the nested builders. Neither a row nor a button closes the dialog on
 * its own; their listeners dismiss it when they are done.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActionDialog extends Dialog {

    public ActionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** The parts every builder shares. */
    abstract static class Base {
        final Context context;
        CharSequence title;
        CharSequence text;
        final List<CharSequence> buttonLabels = new ArrayList<>();
        final List<DialogCallbacks.DialogButtonListener> buttonListeners = new ArrayList<>();

        Base(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        void button(String label, DialogCallbacks.DialogButtonListener listener) {
            buttonLabels.add(label);
            buttonListeners.add(listener);
        }

        /** Adds the rows or input of this kind of dialog below the title and message. */
        abstract void fill(ActionDialog dialog, LinearLayout body);

        public ActionDialog create() {
            final ActionDialog dialog = new ActionDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            root.setPadding(pad, pad, pad, pad);
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                root.addView(titleView);
            }
            if (text != null) {
                TextView messageView = new TextView(context);
                messageView.setText(text);
                root.addView(messageView);
            }
            LinearLayout body = new LinearLayout(context);
            body.setOrientation(LinearLayout.VERTICAL);
            fill(dialog, body);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(body);
            root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            if (!buttonLabels.isEmpty()) {
                LinearLayout bar = new LinearLayout(context);
                bar.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < buttonLabels.size(); i++) {
                    final DialogCallbacks.DialogButtonListener listener = buttonListeners.get(i);
                    Button button = new Button(context);
                    button.setText(buttonLabels.get(i));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onConfirm(dialog);
                        }
                    });
                    bar.addView(button);
                }
                root.addView(bar);
            }
            dialog.setContentView(root);
            return dialog;
        }

        /** A tappable row that calls {@code listener} with its index. */
        static TextView row(Context context, final ActionDialog dialog, CharSequence label, final int index,
                            final DialogInterface.OnClickListener listener, TextView view) {
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(0, pad, 0, pad);
            view.setText(label);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, index);
                }
            });
            return view;
        }
    }

    /** A list of rows with up to two buttons. */
    public static class Builder extends Base {
        CharSequence[] rows = new CharSequence[0];
        DialogInterface.OnClickListener rowListener;

        public Builder(Context context) {
            super(context);
        }

        public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.rows = items;
            this.rowListener = listener;
        }

        public void addButton(String label, DialogCallbacks.DialogButtonListener listener) {
            button(label, listener);
        }

        @Override
        void fill(ActionDialog dialog, LinearLayout body) {
            for (int i = 0; i < rows.length; i++) {
                body.addView(row(context, dialog, rows[i], i, rowListener, new TextView(context)));
            }
        }
    }

    /** A message with an input field; {@link #inputField} exists once {@link #create()} ran. */
    public static class DialogBuilder extends Base {
        public String inputText = "";
        public int inputType = InputType.TYPE_CLASS_TEXT;
        public EditText inputField;

        public DialogBuilder(Context context) {
            super(context);
        }

        public void setMessage(String message) {
            this.text = message;
        }

        public void addButton(String label, DialogCallbacks.DialogButtonListener listener) {
            button(label, listener);
        }

        @Override
        void fill(ActionDialog dialog, LinearLayout body) {
            inputField = new EditText(context);
            inputField.setInputType(inputType);
            inputField.setText(inputText);
            body.addView(inputField);
        }
    }

    /** Rows given as {@link DialogItemAction}s, with actions. */
    public static class ListBuilder extends Base {
        public final List<DialogItemAction> items = new ArrayList<>();

        public ListBuilder(Context context) {
            super(context);
        }

        public void addAction(String label, DialogCallbacks.DialogButtonListener listener) {
            button(label, listener);
        }

        @Override
        void fill(ActionDialog dialog, LinearLayout body) {
            for (int i = 0; i < items.size(); i++) {
                DialogItemAction action = items.get(i);
                body.addView(row(context, dialog, action.item.text, i, action.listener, new TextView(context)));
            }
        }
    }

    /** A title and a message, with actions. */
    public static class MessageBuilder extends Base {
        public String message;

        public MessageBuilder(Context context) {
            super(context);
        }

        public void addAction(String label, DialogCallbacks.DialogButtonListener listener) {
            button(label, listener);
        }

        @Override
        void fill(ActionDialog dialog, LinearLayout body) {
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                body.addView(messageView);
            }
        }
    }

    /** Single choice: the row at {@link #checkedIndex} is checked (-1: none). */
    public static class ChoiceBuilder extends Base {
        public int checkedIndex = -1;
        CharSequence[] rows = new CharSequence[0];
        DialogInterface.OnClickListener rowListener;

        public ChoiceBuilder(Context context) {
            super(context);
        }

        public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.rows = items;
            this.rowListener = listener;
        }

        @Override
        void fill(ActionDialog dialog, LinearLayout body) {
            for (int i = 0; i < rows.length; i++) {
                CheckedTextView view = new CheckedTextView(context);
                view.setCheckMarkDrawable(android.R.drawable.btn_radio);
                view.setChecked(i == checkedIndex);
                body.addView(row(context, dialog, rows[i], i, rowListener, view));
            }
        }
    }
}
