/*
 * Defines the contract for one undoable command: undo and redo reverse or reapply it, canUndo and
 * canRedo gate its use, and the two delete hooks let it free held resources.
 */
package com.Bralatro.iMeter.sketch.interfaces;

public interface IUndoCommand {

    /**
     * 撤销操作
     */
    void undo();

    /**
     * 恢复操作
     */
    void redo();

    /**
     * 在可回撤的命令列表中是否可用
     */
    boolean canUndo();

    /**
     * 在可恢复的命令列表中是否可用
     */
    boolean canRedo();

    /**
     * 当把前命令在可回撤列表中項處刪除時的通知
     * 可在此釋放命令實例中的資源，比如Bitmap
     */
    void onDeleteFromUndoStack();

    /**
     * 當把當前命令在可恢復列表中刪除時的通知
     * 可在此釋放命令實例中的資源，比如Bitmap
     */
    void onDeleteFromRedoStack();
}
