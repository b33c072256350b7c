/*
 * Shows a full-screen dialog that presents an error or message with a title and a column of action
 * buttons. A caller builds an Options object with its chained setters and passes it, with a
 * listener, to newInstance. The options are stored as a parcelable fragment argument, but the
 * listener is kept only in a field. onCreateView inflates the layout and wires the close button.
 * onViewCreated then reads the options back, chooses the message text, decides whether a call
 * button appears and adds one button per ButtonItem, each reporting an int code to the listener.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.ui.view.ButtonItem;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.StateButton;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Error dialog based on {@link EchoTransparentFragment}.
 */
public class FullScreenDialogFragment extends EchoTransparentFragment {

    /**
     * Codes sent to DialogListener.onClick by the built-in close and call buttons. ButtonItem
     * codes arrive through the same callback, so a listener can tell them apart only if those
     * codes differ from these negative values.
     */
    private static final int BUTTON_CLOSE = -1;
    private static final int BUTTON_CALL = -2;
    private static final String ARG_OPTIONS = "arg_options";

    private View closeButton;
    private TextView messageView;
    private boolean callButtonVisible;
    /**
     * Not stored in the arguments, so a fragment recreated by the system through its no-argument
     * constructor has a null listener. Every use below checks for null first.
     */
    private DialogListener dialogListener;
    private EchoToolbar toolbar;
    private ViewGroup buttonContainer;
    /**
     * Loaded in onViewCreated before any button is added, because addButtonToContainer applies it
     * to each new button.
     */
    private Typeface typeface;

    public static FullScreenDialogFragment newInstance(Options options, DialogListener dialogListener) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_OPTIONS, options);
        FullScreenDialogFragment fragment = new FullScreenDialogFragment();
        fragment.setArguments(arguments);
        fragment.dialogListener = dialogListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v_communication_error_dialog, container, false);
        injectViews(view);
        return view;
    }

    private void injectViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        messageView = view.findViewById(R.id.message);
        buttonContainer = view.findViewById(R.id.button_container);
        closeButton = view.findViewById(R.id.close_button);

        // The listener hears BUTTON_CLOSE before closeDialog runs, so it is notified while the
        // dialog is still shown.
        RxView.clicks(closeButton)
                .compose(Transformers.applySingleClick())
                .subscribe(v -> {
                    if (dialogListener != null) {
                        dialogListener.onClick(BUTTON_CLOSE);
                    }
                    closeDialog();
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Assumes the fragment was built through newInstance; otherwise the arguments or the
        // options are null.
        Options options = getArguments().getParcelable(ARG_OPTIONS);
        BookingException exception = options.getException();
        messageView.setText(getMessage(options.getMessage(), exception));
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/realist_semilight.otf");

        // The call button needs either the explicit option or a qualifying exception, and in both
        // cases the callUsVisible resource must be true. For example, the option set to true with
        // the resource false gives no call button.
        callButtonVisible = (options.isCallButtonVisible() || isCallButtonVisible(exception)) && this.getResources().getBoolean(R.bool.callUsVisible);
        if (callButtonVisible) {
            // Added before the option buttons, so it is first in the container. Pressing it opens
            // the call screen and then reports BUTTON_CALL.
            addButtonToContainer(getString(R.string.button_call_us), view1 -> {
                Utilities.openCallScreen(view1.getContext());
                if (dialogListener != null) {
                    dialogListener.onClick(BUTTON_CALL);
                }
            });
        }

        final List<ButtonItem> buttons = options.getButtons();
        for (final ButtonItem item : buttons) {
            // Custom buttons only report their code and do not close the dialog; closing is left
            // to the listener.
            addButtonToContainer(item.getText(), v -> {
                if (dialogListener != null) {
                    dialogListener.onClick(item.getOnClickCode());
                }
            });
        }

        // With an empty button list and no call button, the whole container is hidden.
        buttonContainer.setVisibility(CollectionUtils.isNotEmpty(buttons) || callButtonVisible ? View.VISIBLE : View.GONE);

        toolbar.setTitle(options.getTitle());
        toolbar.hideNavigationButton();

    }

    private void addButtonToContainer(String text, View.OnClickListener onClickListener) {
        // Styling comes from the EchoDialogButton theme applied through the wrapper, because the
        // button is created in code rather than inflated.
        final StateButton button = new StateButton(new ContextThemeWrapper(getActivity(), R.style.EchoDialogButton), null, 0);
        CalligraphyUtils.applyFontToTextView(button, typeface);
        button.setText(text);
        buttonContainer.addView(button);

        RxView.clicks(button)
                .compose(singleAction())
                .subscribe(v -> {
                    onClickListener.onClick(button);
                });
    }

    /**
     * A non-blank explicit message wins. A blank or whitespace-only one falls back to the rendered
     * exception text, and with no exception the result is empty.
     */
    private String getMessage(String message, BookingException exception) {
        if (StringUtils.isNotBlank(message)) {
            return message;
        }

        return exception != null ? new ExceptionRenderer().getUiMessage(exception) : "";
    }

    /**
     * Requires both an exception and the configuration flag, which defaults to false. After that,
     * any one match is enough: non-empty codes with a callable getCode, a callable original type,
     * or a callable custom message.
     */
    private boolean isCallButtonVisible(BookingException exception) {
        if (exception == null) {
            return false;
        }

        final Configuration configuration = Configuration.getInstance();
        boolean isCallEnabled = configuration.getBoolean("property_call_us_for_prebooked_service_not_available", false);

        return isCallEnabled
                && ((CollectionUtils.isNotEmpty(exception.getCodes())
                && BookingException.isCodeCallable(exception.getCode()))
                || BookingException.isTypeCallable(exception.getOriginalType())
                || BookingException.isMessageCallable(exception.getCustomErrorMessage()));
    }


    /**
     * Parcelable so it can travel in the fragment arguments and survive recreation. Instances come
     * from create() followed by chained setters.
     */
    public static class Options implements Parcelable {

        private BookingException exception;
        private boolean callButtonVisible;
        private String message;
        private String title;
        /**
         * Starts empty, so the button loop in onViewCreated sees an empty list rather than null
         * when no buttons were added.
         */
        private List<ButtonItem> buttons = new ArrayList<>();

        private Options() {
        }

        public BookingException getException() {
            return exception;
        }

        public Options setException(BookingException exception) {
            this.exception = exception;
            return this;
        }

        public boolean isCallButtonVisible() {
            return callButtonVisible;
        }

        public Options setCallButtonVisible(boolean callButtonVisible) {
            this.callButtonVisible = callButtonVisible;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public Options setMessage(String message) {
            this.message = message;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Options setTitle(String title) {
            this.title = title;
            return this;
        }

        public Options addButton(ButtonItem buttonItem) {
            buttons.add(buttonItem);
            return this;
        }

        public List<ButtonItem> getButtons() {
            return buttons;
        }

        public static Options create() {
            return new Options();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in the Parcel constructor exactly.
            // Reordering either one shifts every later field.
            dest.writeSerializable(this.exception);
            // The boolean is written as byte 1 or 0 and read back as any non-zero value.
            dest.writeByte((byte) (this.callButtonVisible ? 1 : 0));
            dest.writeString(this.message);
            dest.writeString(this.title);
            dest.writeTypedList(this.buttons);
        }

        protected Options(Parcel in) {
            this.exception = (BookingException) in.readSerializable();
            this.callButtonVisible = in.readByte() != 0;
            this.message = in.readString();
            this.title = in.readString();
            this.buttons = in.createTypedArrayList(ButtonItem.CREATOR);
        }

        public static final Parcelable.Creator<Options> CREATOR = new Parcelable.Creator<Options>() {
            @Override
            public Options createFromParcel(Parcel source) {
                return new Options(source);
            }

            @Override
            public Options[] newArray(int size) {
                return new Options[size];
            }
        };
    }

    /**
     * Receives BUTTON_CLOSE, BUTTON_CALL, or the onClickCode of the pressed ButtonItem.
     */
    public interface DialogListener {
        void onClick(int code);
    }


}
