/*
 * Creates the Bluetooth service the app talks to. getInstance lazily makes one shared service of
 * the ebox kind. createService builds any class that extends BTBaseService by reflection.
 */
package com.talrator.mgbtlibrary;

import com.talrator.mgbtlibrary.bluetooth.BTBaseService;
import com.talrator.mgbtlibrary.bluetooth.BTServiceInterface;
import com.talrator.mgbtlibrary.ebox.BTEboxService;
import com.talrator.mgbtlibrary.util.MGLogUtil;

public class BTHelper {
    private static BTServiceInterface instance;
    public static final int REQUEST_ENABLE_CODE = 800;
    public static BTServiceInterface getInstance() {
        if (instance == null) {
            synchronized (BTHelper.class) {
                if (instance == null) {
                    instance = createService(BTEboxService.class);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null in two cases: when the class does not extend BTBaseService, or when reflective
     * construction throws (for example, when there is no accessible no-argument constructor). In
     * the second case the exception is logged.
     */
    public static BTServiceInterface createService(Class extendsClass) {
        Object object;
        if (!BTBaseService.class.isAssignableFrom(extendsClass)) {
            return null;
        }

        try {
            object = Class.forName(extendsClass.getName()).newInstance();
        } catch (Exception exp) {
            MGLogUtil.logException(exp);
            object = null;
        }
        return (BTServiceInterface)object;
    }
}
