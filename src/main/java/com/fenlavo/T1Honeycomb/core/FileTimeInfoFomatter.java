package com.fenlavo.T1Honeycomb.core;

import com.fenlavo.t1data.FileProgram;

/**
 * ArrayAdapter에서 파일정보의 시간 부분을 화면에 표시할 때, 
 * 원하는 형식에 맞게 변경하여 표시하기 위한 인터페이스 이다.
 */
public interface FileTimeInfoFomatter {
    /**
     * Returns the text for a row's time info view. It is called with a non-null item on each bind.
     */
    public String format(FileProgram pg);
}
