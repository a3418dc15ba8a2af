/*
 * Ordered, serializable list of FileProgram entries that also acts as their selection listener:
 * each added entry reports selection here, and the list deselects the others and records the
 * index. The selected index is transient and is shifted, recomputed or reset as entries are added
 * to the front, removed or deserialized.
 */
package com.fenlavo.t1data;

import com.fenlavo.PrintableListObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileProgramList extends PrintableListObject implements Iterable<FileProgram>, Serializable, ListItemSelectedListener {

	private static final long serialVersionUID = 4312659335385333467L;
	
	protected List<FileProgram> list = new ArrayList<FileProgram>();
	protected transient int selectedIdx = -1;
	
	public FileProgramList() {
		super();
	}
		
	@Override
	protected List<?> getListToPrint() {
		return list;
	}
	
	@Override
	public Iterator<FileProgram> iterator() {
		return list.iterator();
	}
	
	@Override
	public void onSelected(Object arg) {
				
		
		FileProgram pgm = (FileProgram)arg;
		selectedIdx = list.indexOf(pgm);

		if (list == null || list.size() == 0)
			return;
		
		for (FileProgram pgmInfo : list){					
			if (pgm != pgmInfo){
				pgmInfo.setSelected(false);
			}
		}

	}

	public List<FileProgram> getList() {
		return list;
	}
	public int getSelectedIdx() {
		return selectedIdx;
	}
	
	public void clearSelected(){
		if (list == null || list.size() == 0)
			return;
		
		for (FileProgram pgmInfo : list){
			pgmInfo.setSelected(false);
		}
		selectedIdx = -1;
	}


	public FileProgram getSelected() {		
		return 
				(selectedIdx >= 0 && list.size() > selectedIdx) ? list.get(selectedIdx) : null;
	}
	
	public FileProgram get(int index) {
		return index < 0 ? null : list.get(index);
	}
	
	public void add(FileProgram fpgm) {
		if (fpgm != null) {			
			fpgm.setOnSelectionChanged(this);
			list.add(fpgm);
		}
	}

	public void addToFirst(FileProgram fpgm) {
		if (fpgm != null) {
			fpgm.setOnSelectionChanged(this);
			list.add(0, fpgm);
			// Inserting at the front shifts every entry by one, so a selected index of 2 becomes
			// 3.
			if (selectedIdx >= 0)
				selectedIdx++;
		}
	}

	public void remove(int idx) {
		
		if (idx >= 0 && list.size() > idx) {
			if (idx == selectedIdx)
				selectedIdx = -1;
			
			list.remove(idx);
			
			//Sync Selected Index
			for (int i=0; i < list.size(); i++){
				if (list.get(i).isSelected())
					selectedIdx = i;
			}
			
		}
	}

	public void remove(FileProgram pgm){
		if (pgm != null){
			int idx = list.indexOf(pgm);
			if (idx != -1){				
				remove(idx);
			}
		}
	}
	
	public void clear() {
		list.clear();
		selectedIdx = -1;
	}

	public int size() {
		return list.size();
	}
	
	
	/**
	 * Each entry's listener field is transient, so after reading, the list rebinds every entry to
	 * itself; selection flags are transient too and read back as false, matching the reset index.
	 */
	private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException{
		aInputStream.defaultReadObject();
		selectedIdx = -1;
		
		for (FileProgram pgm : list){
			pgm.setOnSelectionChanged(this);		
		}		
		
	}//readObject
	
	private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
		aOutputStream.defaultWriteObject(); 
	}


}
