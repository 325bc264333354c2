/*
 * Shows HTML instructions in a WebView inside a dialog, with a loader that is hidden once the page
 * finishes loading. The HTML comes from the arguments set by newInstance. The OK button and the
 * close icon on the title both call back to the host activity through InstructionsDismissListener
 * and then dismiss the dialog. The host activity must implement that interface, or the cast fails.
 * Touching outside the dialog is disabled, so that gesture cannot close it without the callback.
 */
package app.assessment.host;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelnerel.trackitassessment.R;

public class InstructionsDialogFragment extends DialogFragment {

	// Action to execute in the parent when the dialog is dismissed

	public interface InstructionsDismissListener {
		void onInstructionsDismissed();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout to use as dialog or embedded fragment

		View view = inflater.inflate(R.layout.instructions_view, container, false);
		final WebView webView = (WebView) view
				.findViewById(R.id.webView_instructions);
		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.loader);
		Button button = (Button) view
				.findViewById(R.id.btn_ok);
		// setTitle comes before setupTitleCloseButton, so a title view can exist when it is looked
		// up.
		getDialog().setTitle("Form instructions");
		getDialog().setCanceledOnTouchOutside(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		// getArguments() is set only by newInstance; a fragment created another way has no
		// arguments here. No base URL is given, so the HTML is loaded as a standalone document.
		webView.loadDataWithBaseURL(null, getArguments().getString("htmlString"), "text/html", "utf-8", null);

		button.setOnClickListener(this::onOkClicked);
		setupTitleCloseButton(getDialog());
		return view;
	}

	private void onOkClicked(View view){
		((InstructionsDismissListener)getActivity()).onInstructionsDismissed();
		getDialog().dismiss();
	}

	private void onTitleCloseClicked(Dialog dialog, View view){
		((InstructionsDismissListener)getActivity()).onInstructionsDismissed();
		dialog.dismiss();
	}

	public static InstructionsDialogFragment newInstance(String bodyHTML, int lastPageSelection){
		InstructionsDialogFragment fragment = new InstructionsDialogFragment();
		Bundle b = new Bundle();
		b.putString("htmlString", bodyHTML);
		b.putInt("lastPageSelection", lastPageSelection);
		fragment.setArguments(b);
		return fragment;
	}

	public void setupTitleCloseButton(Dialog dialog){
		// The platform title view may be absent, for example with an untitled dialog; then no
		// close icon is added and only the OK button closes the dialog.
		final TextView textView = (TextView) dialog.findViewById(android.R.id.title);
		if(textView != null){
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_close_clear_cancel, 0);
			textView.setOnClickListener(view -> onTitleCloseClicked(dialog, view));
		}
	}
}
