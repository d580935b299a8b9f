package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardReader {

    // the text of the clipboard's first item, or "" when it is empty
    public String readClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        return clip.getItemAt(0).coerceToText(context).toString();
    }
}
