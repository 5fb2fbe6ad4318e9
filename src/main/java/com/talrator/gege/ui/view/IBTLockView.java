/*
 * Adds no methods of its own and offers only what IBaseView declares.
 */
package com.talrator.gege.ui.view;

import com.talrator.gege.ui.IBaseView;

public interface IBTLockView extends IBaseView{
}
