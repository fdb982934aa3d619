/*
 * Callback contract for document capture: success delivers a ResultCamera, and errors arrive
 * either as text or as an ErrorBio.
 */
package com.privora.acessobio_android;

import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.services.dto.ResultCamera;

public interface iAcessoBioDocument {
       void onSuccessDocument(ResultCamera resultCamera);
       void onErrorDocument(String result);

       /**
        * By default an ErrorBio is forwarded as its description only, so its code is dropped
        * unless an implementation overrides this.
        */
       default void onErrorDocument(ErrorBio result){
              onErrorDocument(result.getDescription());
       }

}
