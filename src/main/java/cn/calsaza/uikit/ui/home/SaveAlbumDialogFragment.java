/*
 * A dialog that keeps the image data in its arguments Bundle. When save is tapped it closes and
 * hands that data to the listener set through setOnClickSaveListener; cancel only closes it.
 */
package cn.calsaza.uikit.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import cn.calsaza.hnbusiness.function.listener.ActionListener;
import cn.calsaza.uikit.R;

/** Offers to save the page's image; the listener gets the image data on save. */
public class SaveAlbumDialogFragment extends DialogFragment {

    private static final String ARG_IMAGE_DATA = "imageData";

    /**
     * A plain field, not part of the arguments, so a recreated dialog has no listener until one is
     * set again and save then only dismisses.
     */
    private ActionListener<String> onClickSaveListener;

    public static SaveAlbumDialogFragment newInstance(Context context, int type, String imageData) {
        SaveAlbumDialogFragment fragment = new SaveAlbumDialogFragment();
        Bundle args = new Bundle();
        // Stored in the arguments, so the fragment gets it back after the system recreates it.
        args.putString(ARG_IMAGE_DATA, imageData);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnClickSaveListener(ActionListener<String> listener) {
        this.onClickSaveListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_save_album, container, false);
        view.findViewById(R.id.btn_save).setOnClickListener(v -> {
            dismiss();
            if (onClickSaveListener != null) {
                // requireArguments throws when no arguments are set; newInstance sets them.
                onClickSaveListener.onAction(requireArguments().getString(ARG_IMAGE_DATA));
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
