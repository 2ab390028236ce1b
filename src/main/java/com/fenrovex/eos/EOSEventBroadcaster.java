/*
 * Keeps a set of listeners for each event type and delivers events to them. addEventListener
 * registers a listener for one type, removeEventListener drops it from every type, and fireEvent
 * calls handleEvent on each listener registered for the given type. A single instance, created
 * when the class loads, is shared through getInstance.
 */
package com.fenrovex.eos;

import java.util.EnumMap;
import java.util.HashSet;

/**
 * カメラのイベントをブロードキャストする(listeneerにイベント通知を送信する）オブジェクト
 * シングルトンパターンのクラス
 */
public class EOSEventBroadcaster
{

	// static変数
	private static EOSEventBroadcaster sInstance = new EOSEventBroadcaster();

	/**
	 * EOSEventの種類毎のHashSet<EOSEventListener>を保持しているMap
	 */
	private EnumMap<EOSEvent.EventType, HashSet<EOSEventListener>> mListeners;

	/**
	 * 本クラスのコンストラクタ
	 */
	private EOSEventBroadcaster()
	{
		// The EnumMap holds one entry per event type, and a type's set is created on its first
		// registration.
		mListeners = new EnumMap<EOSEvent.EventType, HashSet<EOSEventListener>>(
				EOSEvent.EventType.class);
	}

	public static EOSEventBroadcaster getInstance()
	{
		return sInstance;
	}

	/**
	 * listener(EOSEventListener)をEOSEventBroadcasterに登録する。 これによって、
	 * EventTypeに対応するlistenerに対して所定のイベントが発生した場合にイベント通知が行われる
	 * EOSEventListenerの実体は各アプリケーションごとに引数inEventListenerに渡され登録され、イベント発生時に通知される
	 * @param inEventType 登録するイベントの種類
	 * @param inEventListener 登録するlistener(EOSEventListener
	 *            の派生クラスのインスタンス)
	 */
	public void addEventListener(EOSEvent.EventType inEventType,
			EOSEventListener inEventListener)
	{

		HashSet<EOSEventListener> listener = mListeners.get(inEventType);
		if (listener != null)
		{
			// Membership uses the listener's equals and hashCode, so adding the same listener
			// twice for one type has no effect, while one listener may still be registered for
			// several types.
			if (!listener.contains(inEventListener))
			{
				// コレクションに存在しなければListenerを追加します。
				listener.add(inEventListener);
			}
		}
		else
		{
			// Map(コレクション)にリスナーのHashSet<?>がmListnersに存在しなければ存在しないので新規作成し登録します。
			HashSet<EOSEventListener> newListeners = new HashSet<EOSEventListener>();
			newListeners.add(inEventListener);
			mListeners.put(inEventType, newListeners);
		}
	}

	/**
	 * イベントリスナーをEOSEventBroadcasterから削除する
	 * @param inEventListener 削除するリスナー（EOSEventListenerの派生クラスのインスタンス）
	 */
	public void removeEventListener(EOSEventListener inEventListener)
	{
		// Sets emptied here stay in the map, so a later fireEvent for that type simply finds no
		// listeners.
		for (EOSEvent.EventType eventType : mListeners.keySet())
		{
			HashSet<EOSEventListener> listener = mListeners.get(eventType);
			listener.remove(inEventListener);
		}
	}

	/**
	 * イベントリスナーを削除する（全件削除します）。
	 */
	public void removeAllEventListener()
	{
		// Drops every type's set; later addEventListener calls create them again.
		mListeners.clear();
	}

	/**
	 * イベントをリスナーに通知する（ブロードキャストする）
	 * @param inEventType 通知対象のイベント処理用のMapにアクセスするためのキーとなるEventType
	 * @param inIdentifier イベントに対応する一意の識別子（ex.アイテムのdirectoryRef）
	 * @param inEvent
	 */
	public void fireEvent(EOSEvent.EventType inEventType,
			Object inIdentifier, EOSEvent inEvent)
	{
		try
		{
			HashSet<EOSEventListener> listener = mListeners.get(inEventType);
			if (listener != null)
			{
				// Map(コレクション）にアイテムが存在するので処理を続行します。

				// 並行処理にも対応できるように、HashSet<EOSEventListener>のコピーを作成してから処理を実行します。
				HashSet<EOSEventListener> listenerCopy = (HashSet<EOSEventListener>) listener
						.clone();
				// Because the loop runs over the copy, a listener may add or remove listeners
				// inside handleEvent without changing this dispatch; such changes take effect from
				// the next fireEvent.
				for (EOSEventListener l : listenerCopy)
				{
					l.handleEvent(inEventType, inIdentifier, inEvent);
				}
			}
		}
		catch (Exception ex)
		{
			// An exception from one listener ends the loop, so later listeners in the copy miss
			// this event; the exception is logged instead of being passed to the caller.
			EOSCore.putExceptionLogAndAssert(ex);
		}
	}

}
