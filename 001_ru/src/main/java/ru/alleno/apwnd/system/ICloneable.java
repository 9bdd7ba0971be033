package ru.alleno.apwnd.system;

/// <summary>
/// Simplify cloning objects.
/// </summary>
public interface ICloneable {
		
		/// <summary>
		/// Creates a new object from selected object.
		/// </summary>
		/// <returns>Returns clone for original object.</returns>
		public Object cloneObject(); 
}
