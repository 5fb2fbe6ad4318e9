/*
 * Has no members of its own and carries only BaseRsp's fields.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class BeanPoints extends BaseRsp {
    
}
