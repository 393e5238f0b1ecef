/*
 * Declares insert, delete-by-id and search operations on EformFlowCopy records; insert returns a
 * String and delete returns an int.
 */
package ixrano.platform6.eformclient.service;

import ixrano.platform6.eformbpms.dto.EformFlowCopy;

import java.util.List;

public interface EformFlowCopyService {
    public String insertEformFlowCopy(EformFlowCopy parm);

    public int deleteEformFlowCopy(String id) throws Exception;

    public List<EformFlowCopy> selectRestMethodList(EformFlowCopy parm);
}
