package io.unico.sdk.capture

import android.widget.ImageView
import android.widget.TextView
import com.privora.acessobio_android.R
import com.privora.acessobio_android.onboarding.types.DocumentType

/** The document screen's frame and status text for each document type. */
class DocumentOverlay {
    companion object {
        /** Shows the frame of the document type on the mask and gives its drawable, 0 for none. */
        @JvmStatic
        fun resolveMask(maskView: ImageView, typeId: Int): Int {
            val mask = when (typeId) {
                DocumentType.CNH.id, DocumentType.CNH_FRENTE.id, DocumentType.CNH_VERSO.id -> R.drawable.frame_cnh
                DocumentType.RG_FRENTE.id, DocumentType.RG_VERSO.id -> R.drawable.frame_rg
                DocumentType.CPF.id -> R.drawable.frame_cpf
                else -> 0
            }
            if (mask != 0) {
                maskView.setImageResource(mask)
            }
            return mask
        }

        /** Shows the given text, or the screen's own text when there is none. */
        @JvmStatic
        fun applyStatusText(statusText: TextView, typeId: Int, text: String?) {
            if (text != null) {
                statusText.text = text
            } else {
                statusText.setText(R.string.status_document)
            }
        }
    }
}
