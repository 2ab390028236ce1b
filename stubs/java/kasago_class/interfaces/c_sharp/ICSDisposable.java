package kasago_class.interfaces.c_sharp;

/**
 * Stand-in for the disposable interface of an outside helper library (C# IDisposable style):
 * _myDispose releases what the object holds.
 */
public interface ICSDisposable {
	void _myDispose();
}
