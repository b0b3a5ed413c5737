/*
 * A foreground service that links the phone app to the watch and exports finished workouts.
 * onCreate loads preferences and saved exercise summaries into static Util fields, then opens the
 * watch transport. Incoming watch items are rebroadcast as local Intents, and connection changes
 * and settings are sent back to the watch as JSON through send. grabarRegistro saves the summaries
 * and the full trajectory JSON, then a background task passes the GPS samples in Util.registrosGps
 * to generateGoogleFit (a Google Fit session insert) and to generateStravaFit (a FIT file that is
 * uploaded over HTTP).
 */
package com.zenvidex.speedforamazfitmobile;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.Toast;

import com.garmin.fit.DateTime;
import com.garmin.fit.DeveloperDataIdMesg;
import com.garmin.fit.FieldDescriptionMesg;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.RecordMesg;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.kieronquinn.library.amazfitcommunication.Transporter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A started, non-bound service; onCreate stores the instance in Util.servicio so other components
 * can call send, sendAjustes and grabarRegistro on it.
 */
public class MNG extends Service {
private Transporter transporter;
private static HashMap<String,String> attributes=new HashMap<String,String>();

/**
 * Builds the ongoing notification that startForeground needs; tapping it opens MainActivity with
 * the boolean extra "Speed" set to true, and FLAG_NO_CLEAR stops the user from swiping it away.
 */
private Notification getNotification(boolean conTexto) {
    long when = System.currentTimeMillis();
    Intent notificationIntent = new Intent(this, MainActivity.class);
	notificationIntent.putExtra("Speed",true);
	PendingIntent intent = PendingIntent.getActivity(this, 0,
	          notificationIntent, 0);
    Notification notification = new Notification(R.drawable.ic_launcher,
    		"Speed Amazfit", when);
    notification.flags |= Notification.FLAG_NO_CLEAR;
    notification.contentIntent = intent;
    return notification;
}


/**
 * Each preference falls back to the current Util value, so keys that were never saved keep their
 * defaults. avisoPulsoMaximo is stored as a string and parsed here, so a non-numeric value throws
 * NumberFormatException, and this method does not catch it.
 */
protected void loadSettings() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    Util.debugMode = prefs.getBoolean("debug", Util.debugMode);
    Util.utilizarSensor = prefs.getBoolean("useSensor", Util.utilizarSensor);
    Util.avisoPulsoMaximo = Integer.parseInt(prefs.getString("avisoPulsoMaximo", "" + Util.avisoPulsoMaximo));
    Util.googleFit = prefs.getBoolean("googleFit", Util.googleFit);
    Util.strava = prefs.getBoolean("strava", Util.strava);
    Util.pausaAutomatica = prefs.getBoolean("pause", Util.pausaAutomatica);
    
} 

public void comprobarConexion() {
}

/**
 * Sends {"estado": conectado} on the connection channel; any exception is swallowed so that
 * channel callbacks and onDestroy are not interrupted.
 */
public void enviarEstadoConexion(boolean conectado) {
	try {
		Util.logDebug("Enviando estado conexion: "+conectado);
		JSONObject object = new JSONObject();
		object.put("estado", conectado);
		send("com.zenvidex.speed.manager.mobile.CONNECTION", object.toString());
	} catch (Exception e) {}
}

/**
 * Blocks the calling thread through Thread.sleep and await, so it has to run off the main thread,
 * as grabarRegistro does. It returns false when there is no fitness client and no activity to
 * build one, when any batch insert fails, or on any exception.
 */
public boolean generateGoogleFit (Time tiempoInicio, Time tiempoFin, int workout) {
	Util.logDebug("generateGoogleFit: " + Util.registrosGps.size());
	try {
		//Inicializar mClient de google Fit
		if (Util.mClient==null) {
			if (Util.actividad==null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), 
								"Error connecting with Google Fit", Toast.LENGTH_LONG).show();
					}
				});
		        return false;
			} else {
				Util.actividad.runOnUiThread(new Runnable() {
				      public void run() {
				    	  	Util.actividad.buildFitnessClient();
				  	      	if (!Util.mClient.isConnecting() && !Util.mClient.isConnected()) {
				  	      		Util.mClient.connect();
				  	      	}
						}
				});
			}
		} else {
        	if (!Util.mClient.isConnecting() && !Util.mClient.isConnected()) {
        		Util.mClient.connect();
        	}
		}
		//esperar a mClient
		while (Util.mClient==null) {
			Util.logDebug("Esperando mClient...");
			Thread.sleep(1000);
		}
		Util.logDebug("tiempoInicio: " + tiempoInicio.toMillis(false));
		Util.logDebug("tiempoFin: " + tiempoFin.toMillis(false));
		// Sends the records in batches of at most 200, and each batch becomes its own session
		// insert with the same name, start and end. For example, 450 records give batches of 200,
		// 200 and 50, which means three insert calls.
		int indice=0;
		ArrayList<RegistroGps> registrosGpsTratar=new ArrayList<RegistroGps>();
    	while (indice<Util.registrosGps.size()) {
        	registrosGpsTratar.clear();
        	int i=0;
        	//procesar de 200 en 200
        	while (i<200 && indice<Util.registrosGps.size()) {
        		registrosGpsTratar.add(Util.registrosGps.get(indice));
				indice++;
        		i++;
        	}
    		Util.logDebug("indice: " + indice);
    		try {
	    		// The session and data source name is "Speed_" followed by the start time as day,
	    		// month and two-digit year, an underscore, then hour, minute and second.
	    		String nombre="Speed_"+tiempoInicio.format("%d%m%y_%H%M%S");
	    		Util.logDebug("nombre: " + nombre);
	    		/***************** dataSource de ubicación **************/
			    DataSource.Builder dataSourceBuilder = new DataSource.Builder()
				        .setDataType(DataType.TYPE_LOCATION_SAMPLE)
				        .setName(nombre)
				        .setAppPackageName(getApplicationContext())
				        .setType(DataSource.TYPE_RAW);
				    
				//create datasource
				DataSource dataSource = dataSourceBuilder.build();
				//create dataset
				DataSet dataSet = DataSet.create(dataSource);
				/****************************************************************************************/
		    
		    	for(int i1 = 0; i1< registrosGpsTratar.size(); i1++) {
			    	// A record outside [tiempoInicio, tiempoFin] ends the loop for this data set,
			    	// so every later record in the batch is left out as well. The same check
			    	// repeats for the heart rate, speed and distance sets.
			    	DataPoint dataPoint1 = DataPoint.create(dataSource);
			    	//sets the recorded time
			    	if (registrosGpsTratar.get(i1).time.toMillis(false)>tiempoFin.toMillis(false) || 
		    				registrosGpsTratar.get(i1).time.toMillis(false)<tiempoInicio.toMillis(false))
		    			break;
			    	
			    	// Timestamps are epoch milliseconds from Time.toMillis(false), matching the
			    	// session bounds used below.
			    	dataPoint1.setTimestamp(registrosGpsTratar.get(i1).time.toMillis(false), TimeUnit.MILLISECONDS);
					//set field values
					dataPoint1.getValue(Field.FIELD_LONGITUDE).setFloat((float) registrosGpsTratar.get(i1).longitude);
					dataPoint1.getValue(Field.FIELD_LATITUDE).setFloat((float) registrosGpsTratar.get(i1).latitude);
					dataPoint1.getValue(Field.FIELD_ALTITUDE).setFloat(registrosGpsTratar.get(i1).altitude);
					dataPoint1.getValue(Field.FIELD_ACCURACY).setFloat(registrosGpsTratar.get(i1).accuracy);
					//add datapoint to dataset
					dataSet.add(dataPoint1);
		    	}

		    	/***************** dataSource de pulsaciones **************/
			    DataSource.Builder dataSourceBuilder2 = new DataSource.Builder()
				        .setDataType(DataType.TYPE_HEART_RATE_BPM)
				        .setName(nombre)
				        .setAppPackageName(getApplicationContext())
				        .setType(DataSource.TYPE_RAW);
				    
				//create datasource
				DataSource dataSource2 = dataSourceBuilder2.build();
				//create dataset
				DataSet dataSet2 = DataSet.create(dataSource2);
				/****************************************************************************************/
		    
		    	for(int i1 = 0; i1< registrosGpsTratar.size(); i1++) {
			    	DataPoint dataPoint2 = DataPoint.create(dataSource2);
			    	//sets the recorded time
			    	if (registrosGpsTratar.get(i1).time.toMillis(false)>tiempoFin.toMillis(false) || 
			    			registrosGpsTratar.get(i1).time.toMillis(false)<tiempoInicio.toMillis(false))
			    		break;
			    	dataPoint2.setTimestamp(registrosGpsTratar.get(i1).time.toMillis(false), TimeUnit.MILLISECONDS);
					//set field values
					dataPoint2.getValue(Field.FIELD_BPM).setFloat(registrosGpsTratar.get(i1).heartRate);
					//add datapoint to dataset
					dataSet2.add(dataPoint2);
		    	}
		    	
		    	/***************** dataSource de velocidad **************/
			    DataSource.Builder dataSourceBuilder3 = new DataSource.Builder()
				        .setDataType(DataType.TYPE_SPEED)
				        .setName(nombre)
				        .setAppPackageName(getApplicationContext())
				        .setType(DataSource.TYPE_RAW);
				    
				//create datasource
				DataSource dataSource3 = dataSourceBuilder3.build();
				//create dataset
				DataSet dataSet3 = DataSet.create(dataSource3);
				/****************************************************************************************/
		    
		    	for(int i1 = 0; i1< registrosGpsTratar.size(); i1++) {
			    	DataPoint dataPoint3 = DataPoint.create(dataSource3);
			    	//sets the recorded time
			    	if (registrosGpsTratar.get(i1).time.toMillis(false)>tiempoFin.toMillis(false) || 
			    			registrosGpsTratar.get(i1).time.toMillis(false)<tiempoInicio.toMillis(false))
			    		break;
			    	dataPoint3.setTimestamp(registrosGpsTratar.get(i1).time.toMillis(false), TimeUnit.MILLISECONDS);
					//set field values
					dataPoint3.getValue(Field.FIELD_SPEED).setFloat(registrosGpsTratar.get(i1).speed);
					//add datapoint to dataset
					dataSet3.add(dataPoint3);
		    	}
		    	
		    	/***************** dataSource de distance **************/
			    DataSource.Builder dataSourceBuilder4 = new DataSource.Builder()
				        .setDataType(DataType.TYPE_DISTANCE_DELTA)
				        .setName(nombre)
				        .setAppPackageName(getApplicationContext())
				        .setType(DataSource.TYPE_RAW);
				    
				//create datasource
				DataSource dataSource4 = dataSourceBuilder4.build();
				//create dataset
				DataSet dataSet4 = DataSet.create(dataSource4);
				/****************************************************************************************/
		    
		    	for(int i1 = 0; i1< registrosGpsTratar.size(); i1++) {
			    	DataPoint dataPoint4 = DataPoint.create(dataSource4);
			    	//sets the recorded time
			    	if (registrosGpsTratar.get(i1).time.toMillis(false)>tiempoFin.toMillis(false) || 
			    			registrosGpsTratar.get(i1).time.toMillis(false)<tiempoInicio.toMillis(false))
			    		break;
			    	dataPoint4.setTimestamp(registrosGpsTratar.get(i1).time.toMillis(false), TimeUnit.MILLISECONDS);
					//set field values
					dataPoint4.getValue(Field.FIELD_DISTANCE).setFloat(registrosGpsTratar.get(i1).distance);
					//add datapoint to dataset
					dataSet4.add(dataPoint4);
		    	}
		    	//añadir sesion
				String activity="running";
				// Workout codes above 20 map to "biking" and all others to "running"; for example,
				// 21 gives biking and 20 gives running.
				if (workout>20)
					activity="biking";
		    	Session session = new Session.Builder()
		    	    .setName(nombre)
		    	    .setActivity(activity)
		    	    .setStartTime(tiempoInicio.toMillis(false), TimeUnit.MILLISECONDS)
		    	    .setEndTime(tiempoFin.toMillis(false), TimeUnit.MILLISECONDS)
		    	    .build();
		    	//crear peticion
		    	SessionInsertRequest request = new SessionInsertRequest.Builder()
		    	    .setSession(session)
		    	    .addDataSet(dataSet)
		    	    .addDataSet(dataSet2)
		    	    .addDataSet(dataSet3)
		    	    .addDataSet(dataSet4)
		    	    .build();
				//grabar en historial
	    		Status insertStatus = Fitness.SessionsApi.
	    		        insertSession(Util.mClient, request)
	    		                .await(2, TimeUnit.MINUTES);
	    		 
	    		// Check whether the insertion succeeded.
	    		if (!insertStatus.isSuccess()) {
	    			Util.logDebug("There was a problem inserting the dataset: "+insertStatus.getStatusMessage() + " code: "+insertStatus.getStatusCode());
			    	Toast.makeText(getApplicationContext(), "Error connecting with Google Fit", Toast.LENGTH_LONG).show();
	    		    // A failed batch returns at once: batches already inserted stay in the
	    		    // history, and later batches are never sent.
	    		    return false;
	    		} else {
	    		   Util.logDebug("Data insert was successful!");
			    }
    		} catch (Exception e) {
    			// Any failure while building or inserting a batch also ends the whole export with
    			// false.
    			Util.logDebug("Exception generateGoogleFit: " + e.getMessage());
    			return false;
    		}
    	}
    	return true;
	} catch (Exception e) {
		Util.logDebug("Exception generateGoogleFit: " + e.getMessage());
		return false;
	}
}

/**
 * Writes every in-range record to strava.fit in the root of external storage and uploads it when
 * Util.stravaCode is set. It returns true once the request completes, whatever HTTP status comes
 * back. It returns false if the encoder can't be opened or closed, or on any exception, including
 * network errors.
 */
public boolean generateStravaFit (Time tiempoInicio, Time tiempoFin, int workout) {
	Util.logDebug("generateStravaFit: " + Util.registrosGps.size());
	try {
		FileEncoder encode;
		try {
		// Create the FIT file encoder
	    	encode = new FileEncoder(new File(Environment.getExternalStorageDirectory(), "strava.fit"),
	                Fit.ProtocolVersion.V2_0);
    	} catch (FitRuntimeException e) {
    		Util.logDebug("Error opening file: " + e.getMessage());
    		return false;
    	}
		//File id
		FileIdMesg fileIdMesg = new FileIdMesg();
		// Set the contents of the file id
		fileIdMesg.setManufacturer(Manufacturer.DYNASTREAM);
		// Marks the file as an activity, and its creation time is the workout start taken from
		// tiempoInicio.
		fileIdMesg.setType(com.garmin.fit.File.ACTIVITY);
		fileIdMesg.setProduct(4);
		fileIdMesg.setSerialNumber(1701L);
		Date date1=new Date();
		date1.setTime(tiempoInicio.toMillis(false));
		fileIdMesg.setTimeCreated(new DateTime(date1));
		fileIdMesg.setNumber(0);
		Util.logDebug("tiempoinicio: " + fileIdMesg.getTimeCreated().toString());
		encode.write(fileIdMesg); // Encode the file id message
        
		// These bytes are copied one index at a time into the developer data id message. Developer
		// data index 0 links it to the field description written next.
		byte[] mDeveloperAppId = new byte[]{(byte) 0x01, (byte) 0x01, (byte) 0x02,
                (byte) 0x03, (byte) 0x05, (byte) 0x08, (byte) 0x0d, 0x15, 0x22, 0x37, 0x59, (byte) 0x90, (byte) 0xe9, 0x79, 0x62, (byte) 0xdb};
	
		DeveloperDataIdMesg developerIdMesg = new DeveloperDataIdMesg();
		
		for (int i = 0; i < mDeveloperAppId.length; i++) {
			developerIdMesg.setApplicationId(i, mDeveloperAppId[i]);
		}
		
		developerIdMesg.setDeveloperDataIndex((short) 0);
        encode.write(developerIdMesg);
		
		// Declares developer field 0, named "Speed", under developer data index 0.
		FieldDescriptionMesg fieldDesc0 = new FieldDescriptionMesg();
		fieldDesc0.setDeveloperDataIndex((short) 0);
		fieldDesc0.setFieldDefinitionNumber((short) 0);
		fieldDesc0.setFitBaseTypeId((short) 255);
		fieldDesc0.setFieldName(0, "Speed");
		fieldDesc0.setUnits(0,"Speed");
		encode.write(fieldDesc0);

		
    	int indice=0;
		ArrayList<RegistroGps> registrosGpsTratar=new ArrayList<RegistroGps>();
    	while (indice<Util.registrosGps.size()) {
        	registrosGpsTratar.clear();
        	int i=0;
        	// This inner loop has no batch cap, so all records go into one pass and the outer loop
        	// runs only once for a non-empty list.
        	while (indice<Util.registrosGps.size()) {
        		registrosGpsTratar.add(Util.registrosGps.get(indice));
				indice++;
        		i++;
        	}
    		Util.logDebug("indice: " + indice);
    		// FIT record distance is cumulative, so the per-record deltas are summed here; for
    		// example, deltas of 5, 7 and 3 give record distances of 5, 12 and 15.
    		float distanceV2=0;
           	for(int i1 = 0; i1< registrosGpsTratar.size(); i1++) {
           		// Write the record message with the accumulated data
				RecordMesg recordMesg = new RecordMesg(); // Create record mesg
				// As in the Google Fit export, the first record outside the time window ends the
				// writing of records.
				if (registrosGpsTratar.get(i1).time.toMillis(false)>tiempoFin.toMillis(false) || 
                        registrosGpsTratar.get(i1).time.toMillis(false)<tiempoInicio.toMillis(false))
            			break;
				// The one Date object is reused, but each DateTime is built from it right after
				// setTime, so each record gets its own timestamp.
				date1.setTime(registrosGpsTratar.get(i1).time.toMillis(false));
				recordMesg.setTimestamp(new DateTime(date1));
				// Converts degrees to FIT semicircles by dividing by 180/2^31; for example, 45
				// degrees becomes 45 * 2^31 / 180 = 536870912.
				recordMesg.setPositionLat((int) (registrosGpsTratar.get(i1).latitude/(180 / Math.pow(2, 31))));
				recordMesg.setPositionLong((int) (registrosGpsTratar.get(i1).longitude/(180 / Math.pow(2, 31))));
				// Heart rate is cast to short for the record message.
				recordMesg.setHeartRate((short) registrosGpsTratar.get(i1).heartRate);
				distanceV2+=registrosGpsTratar.get(i1).distance;
				recordMesg.setDistance(distanceV2);
				recordMesg.setSpeed(registrosGpsTratar.get(i1).speed);
				encode.write(recordMesg); // Encode the record message
	    	}
    	}
        // Closing finishes the FIT file; if closing fails, the method returns false and the upload
        // is not attempted.
        try {
        	encode.close();
    	} catch (FitRuntimeException e) {
    		Util.logDebug("Error closing encode: " + e.getMessage());
    		return false;
    	}

        // The token is masked in the log, which shows only whether it is present.
        Util.logDebug("Subiendo a Strava - strava token: "+(Util.stravaCode!=null ? "***" : null));
        if (Util.stravaCode!=null) {
    		Util.logDebug("Empezando subida");
    		OkHttpClient.Builder builder = new OkHttpClient.Builder();
    		builder.connectTimeout(30, TimeUnit.SECONDS);
    		builder.readTimeout(30, TimeUnit.SECONDS);
    		// Retries a non-2xx response up to three more times, so at most four attempts are
    		// made. Each failed response is closed before retrying so its connection is released.
    		builder.addInterceptor(new Interceptor() {
      		  @Override
      		public Response intercept(Chain chain) throws IOException {
      			Request request = chain.request();
      		  	Response response = chain.proceed(request);
      		  	int tryCount = 0;
                while (!response.isSuccessful() && tryCount < 3) {
                	Util.logDebug("Error: " + tryCount);
                	tryCount++;
                	// retry the request
                	response.close();
                	response = chain.proceed(request);
                }
			  	return response;
      		  }
      		});
    		// Points at the same path the encoder wrote to, so the upload sends the file that was
    		// just closed.
    		File file = new File(Environment.getExternalStorageDirectory(), "strava.fit");
    		// Builds a multipart form with the FIT file as an octet stream, plus the fixed fields
    		// activity_type=ride and data_type=fit.
    		MultipartBody requestBody = new MultipartBody.Builder()
    			      .setType(MultipartBody.FORM)
    			      .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
    			      .addFormDataPart("activity_type", "ride")
    			      .addFormDataPart("data_type", "fit")
    			      .build();
    		// Authenticates with a Bearer header built from Util.stravaCode and posts to
    		// Util.urlStrava.
    		Request request = new Request.Builder()
    		        .header("Authorization", "Bearer "+Util.stravaCode)
    		        .url(Util.urlStrava)
    		        .post(requestBody)
    		        .build();
    		OkHttpClient client = builder.build();
    		// A synchronous call on the worker thread; an IOException falls through to the outer
    		// catch, which returns false.
    		Response response=client.newCall(request).execute();
    		Util.logDebug("response: " + response.toString());
    		response.close();
        }
    	return true;
    	} catch (Exception e) {
    		Util.logDebug("Exception generateStravaFit: " + e.getMessage());
    		return false;
    	}
}

/**
 * Writes Util.registros as {"valores":[...]} under the "json" preference key. Numeric fields are
 * stored as strings, and leerRegistros parses them back, so the two methods have to keep the same
 * keys. commit writes synchronously.
 */
public void grabarJson (){
    	Util.logDebug("grabarJson");
        try {
                JSONObject object = new JSONObject();
                JSONArray array=new JSONArray();                
                //Recorremos los registros y los guardamos en el JSONObject
                int i1=0;
                Iterator<Registro> it=Util.registros.iterator();
                while (it.hasNext()) {
                	// numero is a 1-based position; for example, the third summary gets "3".
                	i1++;
                	Registro elemento=it.next();
                	JSONObject daux=new JSONObject();
                	// Times are saved as epoch-millisecond strings so that leerRegistros can
                	// rebuild them with Long.parseLong and Time.set.
                	String fechaEjercicio=""+elemento.date.toMillis(false);
                	String tiempoInicio=""+elemento.beginTime.toMillis(false);
                	String tiempoFin=""+elemento.endTime.toMillis(false);
                	daux.put("numero", "" + i1);
                	daux.put("fechaEjercicio", fechaEjercicio);
                	daux.put("distancia", ""+elemento.distance);
                	daux.put("altitudMaxima", ""+elemento.maxAltitude);
                	daux.put("velocidadMaxima", ""+elemento.maxSpeed);
                	daux.put("velocidadMedia", ""+elemento.averageSpeed);
                	daux.put("tiempoInicio", tiempoInicio);
                	daux.put("tiempoFin", tiempoFin);
                	daux.put("pulsoMaximo", ""+elemento.maxPulse);
                    // workout is stored as given, not turned into a string the way the other
                    // fields are.
                    daux.put("workout", elemento.workout);
                	array.put(daux);
                }
                object.put("valores", array);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = settings.edit();
                Util.logDebug("json: " + object.toString());
                editor.putString("json", object.toString());
                editor.commit();
        } catch (Exception e) {
        	Util.logDebug("Exception: " + e.getMessage());
        }
}

/**
 * Saves the current summary list first, then stores the full trajectory JSON under "jsonCompleto"
 * before the exports start. If trajectory is not valid JSON, the exception is swallowed and no
 * export runs.
 */
public void grabarRegistro (final String trajectory, final Time beginTime, final Time endTime, final int workout) {
    grabarJson();
	//Generar archivo json con la info basica del ejercicio
	try {
	    //Guardamos shared
        JSONObject object = new JSONObject(trajectory);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        Util.logDebug("json: " + object.toString());
        editor.putString("jsonCompleto", object.toString());
        editor.commit();
		// The exports block on file I/O, network calls and sleeps, so they run in an AsyncTask and
		// not on the caller's thread.
		new AsyncTask<Void,Void,Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// "jsonCompleto" is cleared only after a successful Google Fit export, so the
				// stored trajectory stays in place after a failure.
				if (Util.googleFit) {
					if (!generateGoogleFit(beginTime, endTime, workout)) {
				    	Util.logDebug("Error grabando google fit");
						if (Util.actividad!=null){
							Util.actividad.runOnUiThread(new Runnable() {
							     public void run() {
							    	 Toast.makeText(getApplicationContext(), 
											"Error saving route to Google Fit", Toast.LENGTH_LONG).show();
								}
							});
				    	}
					} else {
						editor.putString("jsonCompleto", "");
	    		        editor.commit();
					}
			    }
				// The FIT export runs whatever the Google Fit result is and whatever the
				// Util.strava flag holds, and its return value is ignored; the upload inside still
				// needs a token.
				generateStravaFit(beginTime, endTime, workout);
				return null;
			}
			
		}.execute();
	} catch (Exception e) {
	}
}

/**
 * Clears Util.registros before reading so that repeated calls don't create duplicates. When no
 * JSON has been saved, parsing the default value throws and the list stays empty. A malformed row
 * stops the loop, and the rows read before it are kept.
 */
public void leerRegistros () {
    try {
        Util.registros.clear();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String json= settings.getString("json", "");
        JSONObject object = new JSONObject(json);
        //Palpo si tengo registros
        JSONArray valores=object.getJSONArray("valores");
        for (int i1=0;i1<valores.length();i1++) {
            JSONObject fila =valores.getJSONObject(i1);
            Registro reg=new Registro();
            reg.date=new Time();
            // Each stored epoch-millisecond string is parsed back into a new Time object,
            // reversing grabarJson.
            reg.date.set(Long.parseLong(fila.getString("fechaEjercicio")));
            reg.beginTime=new Time();
            reg.beginTime.set(Long.parseLong(fila.getString("tiempoInicio")));
            reg.endTime=new Time();
            reg.endTime.set(Long.parseLong(fila.getString("tiempoFin")));
            reg.distance=Double.parseDouble(fila.getString("distancia"));
            reg.maxAltitude=Integer.parseInt(fila.getString("altitudMaxima"));
            reg.maxSpeed=fila.getString("velocidadMaxima");
            reg.averageSpeed=fila.getString("velocidadMedia");
            reg.maxPulse=Integer.parseInt(fila.getString("pulsoMaximo"));
            reg.workout=fila.getString("workout");
            Util.registros.add(reg);
        }
    } catch (Exception e) {
    	Util.logDebug("Exception json: " + e.getMessage());
    }
    Util.logDebug("Registros leidos: "+Util.registros.size());
}

/**
 * Returns null, so the service cannot be bound and is only started.
 */
@Override
public IBinder onBind(Intent intent) {
    return null;
}

	/**
	 * Order matters here. Util.servicio is set first so other code can reach this instance.
	 * Settings and summaries load before the transport opens. Both listeners are registered before
	 * connectTransportService, so the first channel event already reaches enviarEstadoConexion.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Util.logDebug("onCreate Servicio");
		//Inicializar
		Util.servicio=this;
		// Running in the foreground with the persistent notification keeps the service alive while
		// the watch link is open.
		startForeground(11, getNotification(true));
		loadSettings();
		leerRegistros();
		
		transporter = Transporter.get(getApplicationContext(), "com.zenvidex.speedamazfitmobile");
        transporter.addDataListener(new Transporter.DataListener() { //listener for returning data/messages
			  @Override
				public void onDataReceived(TransportDataItem data) {
					Util.logDebug("onDataReceived");
					try {						
						// Each watch item is rebroadcast as an Intent whose action is the item's
						// action, with the item's "data" string as the "data" extra; a failure is
						// printed and that item is dropped.
						Intent i = new Intent(data.getAction());
						i.putExtra("data", data.getData().getString("data"));
						sendBroadcast(i);
					} catch (Exception e) {
					 e.printStackTrace();
					}
				}
			});
        Util.logDebug("isTransportServiceConnected" + transporter
				.isTransportServiceConnected());
        transporter.addChannelListener(new Transporter.ChannelListener() {
			@Override
			public void onChannelChanged(boolean opened) {
				if (opened) {
					Util.logDebug("transporter ready para envio.");
				}
				// The status goes to the watch on both open and close, with conectado set to the
				// channel state.
				enviarEstadoConexion(opened);
			}
		});
        transporter.connectTransportService();
		// Refreshes the activity on its UI thread once the service is up, but only if an activity
		// is registered in Util.actividad.
		if (Util.actividad!=null) {
			Util.actividad.runOnUiThread(new Runnable() {
			     public void run() {
			    	 Util.actividad.update();
				}
			});
		}
		   
		
	}

	/**
	 * Sends the disconnected status before closing the transport, since send needs the transport
	 * to still be open.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Util.logDebug("onDestroy");
		//notificar servicio detenido
		enviarEstadoConexion(false);
		transporter.disconnectTransportService();
	}
	
	@Override
	public void onStart(Intent intent, int startid) {
		Util.logDebug("onStart");
		comprobarConexion();
	}

	/**
	 * Wraps the text under the "data" key, the same key that onDataReceived reads from incoming
	 * items; send errors are ignored.
	 */
	public void send(String channel, String text) {
		DataBundle dataBundle = new DataBundle();
		dataBundle.putString("data", text);
		try {
			transporter.send(channel, dataBundle);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Pushes the auto-pause and debug settings to the watch as JSON on the settings channel.
	 */
	public void sendAjustes() {
		Util.logDebug("sending ajustes");
	    try {
	        JSONObject object = new JSONObject();
	        object.put("pausaAutomatica", Util.pausaAutomatica);
	        object.put("debug", Util.debugMode);
	        send("com.zenvidex.speed.AJUSTES", object.toString());
	    } catch (Exception e) {
	    	Util.logDebug("I/O Error occured while send: " + e.getMessage());
	    }
	}

	
}
