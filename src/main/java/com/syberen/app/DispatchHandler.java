/*
 * Turns messages posted to this handler into state changes on the Dispatch activity, its static
 * job list and the local database. Server replies carry an Entity in msg.obj. Job offers, job
 * updates and driver messages are merged into Dispatch.jobs and the jobs and messages tables, then
 * shown. Meter, swipe and payment cases queue requests through dispatch.bg(), naming this handler
 * and a reply code, so each reply returns to another case of the same switch. Device start-up is a
 * chain over Dispatch.devices, one device at a time, with one progress HUD held in a field.
 */
package com.syberen.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.syberen.app.actions.Action;
import com.syberen.app.actions.DropOff;
import com.syberen.app.actions.Offer;
import com.syberen.app.actions.Payment;
import com.syberen.app.actions.Pickup;
import com.syberen.app.devices.DispatchDevice;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs every server reply, meter event, device start-up step and network status change. The case
 * code in msg.what selects the branch. Several cases queue a request whose reply comes back here
 * under another code: METER_ON gives METER_START_JOB, METER_OFF gives METER_END_JOB and
 * SWIPE_COMPLETE gives AUTH_COMPLETE. DEVICE_COMPLETE posts DEVICE_START for the next device.
 */
public class DispatchHandler extends Handler {
	
	/**
	 * The activity whose views, fields and helpers most cases read and write. It is set once by
	 * the constructor.
	 */
	private Dispatch dispatch = null;
	/**
	 * Local database. It takes the inserts into messages, the column updates on jobs and the
	 * deletes from job_updates.
	 */
	private DB db = null;
	/**
	 * Spinner for device start-up. It is created by the first DEVICE_START that gets past the
	 * pairing check and is reused for the rest of the chain.
	 */
	private KProgressHUD progress;

	/**
	 * Both references are kept for the handler's life. No Looper is passed, so the handler runs on
	 * the looper of the thread that constructs it.
	 */
	public DispatchHandler(Dispatch dispatch, DB db){
		this.dispatch = dispatch;
		this.db = db;
	}
	
	/**
	 * Each case that carries a reply casts msg.obj to Entity. Most of them check for null first
	 * and do nothing when the reply is missing.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		// Code 1 and LOCATION_UPDATE share the server-update branch that follows.
		case 1:
		case Dispatch.LOCATION_UPDATE: 
			if(msg.obj != null){
				Entity e = (Entity)msg.obj; // message from the server
				if(e != null){
					// A logout key ends the session and skips the job branch. Messages, zone
					// position and job updates in the same reply are still processed below.
					if(e.has("logout")){
						dispatch.forcedLogout();
					} else if(e.has("job")){
						// The job entity takes one of three paths: parked for a background alert,
						// shown to all drivers as a bid notification when driver_id is 0, or
						// handled as assigned to this driver.
						Entity job = e.get("job");
						// A NEW job that arrives while the activity is in the
						// background is parked in savedJob. The activity is brought to the front
						// instead of showing the notification here.
						if(!dispatch.inFront && job.getInt("status") == Dispatch.NEW){
							// app not in foreground: wake the screen and bring the activity to front
							dispatch.resumeOnAlert = true;
							dispatch.savedJob = job;
			                // Wakes the screen for five seconds so the new job can be seen. A lock
			                // acquired with a timeout is released by the system when the timeout
			                // ends.
			                PowerManager pm = (PowerManager) dispatch.getSystemService(Context.POWER_SERVICE);
			                PowerManager.WakeLock wl = pm.newWakeLock(
			                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 
			                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
			                wl.acquire(5000);
			                
			                Intent intent = new Intent(dispatch.getApplicationContext(), Dispatch.class);
			                // REORDER_TO_FRONT moves an existing Dispatch activity in the task to
			                // the top rather than stacking a new instance.
			                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			                dispatch.startActivity(intent);
						} else {
							// Bid notifications are FrameLayouts whose view id is the job id. This
							// lookup finds an earlier notification for the same job, or returns
							// null.
							FrameLayout currentjobNotification = (FrameLayout)dispatch.notiWindow.findViewById(job.getInt("id"));
							// driver_id 0 marks an open job. A notification is added only once per
							// job id and the drawer is opened. A job that already has a
							// notification is left as it is.
							if(job.has("driver_id") && job.getInt("driver_id") == 0){
								if(currentjobNotification == null) {
									dispatch.jobNotification = new JobNotification(dispatch, job, dispatch.notiBidLayout);
									dispatch.jobNotification.addNotification();
									// Any exception from opening the drawer is ignored, so the
									// notification stays added.
									try{if(!dispatch.notiDrawer.isOpened()){dispatch.notiDrawer.animateOpen();}} catch(Exception ex){}
								}
							} else {
								// For a job assigned to this driver, reservations get an offer
								// dialog and other job types go into the job list.
								if(job.getInt("driver_id") == Dispatch.driverID) {
									if(job.getInt("job_type") == Dispatch.RESERVATION) 
									{
										dispatch.jobAlertDialog = new JobOfferDialog(Dispatch.dispatch, job);
										dispatch.jobAlertDialog.show();
									} else {
										// addJob's result gates the rest: when it returns false,
										// nothing is shown. If a bid notification for this job
										// exists, it is updated in place and the drawer is opened.
										// Otherwise the Offer action runs.
										if(dispatch.addJob(job)){
											if(currentjobNotification != null){
												dispatch.jobNotification.updateNotification(currentjobNotification);
												try{if(!dispatch.notiDrawer.isOpened()){dispatch.notiDrawer.animateOpen();}} catch(Exception ex){}
											} else {
												(new Offer(dispatch)).action();
											}
										}
									}
								} else {
									// The job is assigned to another driver, so this driver's
									// notification for it, if any, is removed from the bid layout.
									if(currentjobNotification != null)
										dispatch.notiBidLayout.removeView(currentjobNotification);
								}
							}
						}
					} 
					// Each message is inserted with status 0 and the current DB.timestamp().
					// getMessages, and messages when messageDisplay is set, are called once per
					// inserted row rather than once per reply.
					if(e.has("messages")){
						for(Entity driverMessage : e.getList("messages")){
							ContentValues values = new ContentValues();
							values.put("id", driverMessage.getInt("id"));
							values.put("status", 0);
							values.put("priority", driverMessage.getInt("priority"));
							values.put("subject", driverMessage.getString("subject"));
							values.put("message", driverMessage.getString("message"));
							values.put("create_time", DB.timestamp());
							db.insert("messages", values);
							dispatch.getMessages();
							
							if(Dispatch.messageDisplay)
								dispatch.messages();
						}
						
						// The count comes from Dispatch.messages.size() after the loop, so it
						// reflects whatever the last getMessages call left in that list.
						if(dispatch.messageButton != null){
							dispatch.messageButton.setText(dispatch.getString(R.string.messages) + " (" + (Dispatch.messages.size()) + ")");
						}
					}
					// zone_position is appended directly after the label string, with no
					// separator.
					if(e.has("zone_position") && dispatch.zoneButton != null){
						dispatch.zoneButton.setText(dispatch.getString(R.string.zone_position) + e.getInt("zone_position"));
					}
					// Each update is matched to a local job by id through a linear scan of
					// Dispatch.jobs.
					if(e.has("jobs")){
						for(Entity jobUpdate : e.getList("jobs")){
							Entity job = null;
							for(Entity localJob : Dispatch.jobs){
								if(localJob.getInt("id") == jobUpdate.getInt("id")){
									job = localJob;
									break;
								}
							}
							// Only jobs already in Dispatch.jobs with status below PAY take updates;
							// ids that are unknown locally are skipped silently.
							if(job != null && job.getInt("status") < Dispatch.PAY){
								if(jobUpdate.has("status") && jobUpdate.getInt("status") == Dispatch.CANCEL){
									// On a cancel, the row's status is set to 10 and the job is
									// dropped from memory. The screen goes idle, and an open offer
									// dialog has its timer stopped and is closed.
									db.exec("update jobs set status = 10 where id = " + job.getInt("id"));
									// The id is read before the removal so the toast can still
									// name it.
									int cancelledId = job.getInt("id");
									Dispatch.jobs.remove(job);
									dispatch.idle();
									dispatch.toast("Job #" + cancelledId + " cancelled");
									dispatch.audioAlert();
									
									if(dispatch.jobAlertDialog != null && dispatch.jobAlertDialog.isShowing()) {
										dispatch.jobAlertDialog.stopTimer();
										dispatch.jobAlertDialog.dismiss();
									}
									// The updates after a cancelled job in the same message are
									// still applied.
									continue;
								}
								// This loop never copies status. Only the cancel branch above acts
								// on a status from an update.
								boolean jobChanged = false;
								Iterator<String> iter = jobUpdate.keys();
								while(iter.hasNext()){
									String col = iter.next();
									if(!col.equals("status")){
										String sql = "";
										// A column is copied only if DB.jobColumnTypes lists it and the
										// local job has no "<col>_changed" key. A value changed on the
										// device therefore wins over the server's value, and a
										// type code other than INT, STRING or DOUBLE writes nothing.
										if(DB.jobColumnTypes.has(col) && !job.has(col + "_changed") ){
											// Both sides must already have the column, so an
											// update never adds a key the local job lacks.
											// Example: if fare is typed DOUBLE, a job fare of 12.5
											// and an update fare of 14.0 give "update jobs set
											// fare = 14.0 where id = <id>" and fare 14.0 in
											// memory. An equal value writes nothing.
											if(jobUpdate.has(col) && job.has(col)){
												// column type from DB.jobColumnTypes
												switch(DB.jobColumnTypes.getInt(col)){
												case DB.STRING:
													if(!jobUpdate.getString(col).equals(job.getString(col))){
														// Single quotes are doubled so the text stays inside
														// the SQL string literal; for example, it's is
														// written as 'it''s'.
														sql = "update jobs set " + col + " = '" + jobUpdate.getString(col).replace("'", "''") + "' where id = " + job.getInt("id");
														job.put(col, jobUpdate.getString(col));
													}												
													break;
												case DB.DOUBLE:
													if(jobUpdate.getDouble(col) != job.getDouble(col)){
														sql = "update jobs set " + col + " = " + jobUpdate.getDouble(col) + " where id = " + job.getInt("id");
														job.put(col, jobUpdate.getDouble(col));
													}
													break;
												case DB.INT:
													if(jobUpdate.getInt(col) != job.getInt(col)){
														sql = "update jobs set " + col + " = " + jobUpdate.getInt(col) + " where id = " + job.getInt("id");
														job.put(col, jobUpdate.getInt(col));
													}
													break;
												}
											}
										}
										// sql stays empty unless a value differed, so jobChanged
										// is set only by real changes.
										if(sql.length() > 0){
											db.exec(sql);
											jobChanged = true;
										}
									}
								}
								// The screen is redrawn once per changed job, after all its
								// columns are merged. An alert and a toast with the job id
								// announce the update.
								if(jobChanged){
									dispatch.displayJob(job);
									// Action.factory picks the action for the job's current
									// status. That action supplies the status text and the
									// buttons.
									Action action = Action.factory(dispatch, job.getInt("status"));
									dispatch.updateStatus(action.text());
									action.buttons();
									dispatch.audioAlert();
									dispatch.toast(dispatch.getString(R.string.job_update) + " #" + job.getInt("id"));
								}
							}
						}
					}
				}
			}
			break;
		case Dispatch.AUTH_COMPLETE:	// authorization result from the server or a card reader
			if(msg.obj != null){
				Entity e = (Entity) msg.obj;
				// authStatus starts as the declined text and is used only by the default branch.
				if(e.has("response_code")){
					String authStatus = dispatch.getString(R.string.auth_declined);
					TextView details;
					// Only response_code 0 is an approval. Any other value shows the declined
					// screen.
					switch(e.getInt("response_code")){
					case 0:
						// An approval switches to the receipt screen. The email button shows the
						// stored address when there is one, and the literal text "null" counts as
						// no address.
						dispatch.setContentView(R.layout.auth_email);
						dispatch.updateStatus(dispatch.getString(R.string.email_receipt));
						Button email = (Button) dispatch.findViewById(R.id.auth_email_receipt);
						if(dispatch.job().has("email") && !dispatch.job().getString("email").equals("null")){
							email.setText(dispatch.getString(R.string.email_to) + dispatch.job().getString("email"));
							// track_data is saved onto the job only when an email address exists.
							dispatch.job().put("track_data", Dispatch.swipe.track1());
						}
						// The address check is repeated at click time, reading dispatch.job()
						// then. With a usable address the receipt goes to creditComplete;
						// otherwise getEmail asks for one.
						email.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								if(dispatch.job().has("email") && !dispatch.job().getString("email").equals("null"))
									dispatch.creditComplete(dispatch.job().getString("email"));
								else
									dispatch.getEmail();
							}
						});
						Button noEmail = (Button) dispatch.findViewById(R.id.auth_complete);
						// Skipping the receipt completes the job as CREDIT. A positive
						// creditSurcharge is added to fare before posting; for example, fare 20.0
						// and surcharge 1.5 post 21.5. The job is then removed and the screen goes
						// idle.
						noEmail.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								dispatch.job().put("status", Dispatch.COMPLETE);
								dispatch.job().put("tender_type", Dispatch.CREDIT);
								if(Dispatch.creditSurcharge > 0)
									dispatch.job().put("fare", dispatch.job().getDouble("fare") + Dispatch.creditSurcharge);
								dispatch.postJobUpdate(dispatch.job());
								dispatch.removeJob();
								dispatch.idle();
							}
						});
						break;
					default:
						// A decline shows the auth_complete layout with the declined texts. The
						// continue button disables the card reader and returns to the current job.
						dispatch.setContentView(R.layout.auth_complete);
						dispatch.updateStatus(dispatch.getString(R.string.authorization_comlete));
						TextView status = (TextView) dispatch.findViewById(R.id.auth_complete_status);
						status.setText(authStatus);
						details = (TextView) dispatch.findViewById(R.id.auth_details);
						details.setText(dispatch.getString(R.string.declined));
						dispatch.toast(dispatch.getString(R.string.auth_declined));
						Button continueButton = (Button) dispatch.findViewById(R.id.auth_complete_continue);
						continueButton.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								if(Dispatch.swipe != null)
									Dispatch.swipe.disable();
								dispatch.currentJob();
							}
						});
						break;
					}
				}
			}
			break;
		case Dispatch.METER_UPDATE:	// meter update
			if(dispatch.job() == null){
				Logger.w("Meter update but no job!!");
			} else {
				// Fare and extras are stored as strings here, while METER_ON and METER_OFF store
				// them as doubles.
				dispatch.job().put("fare", Double.toString(Dispatch.meter.fare()));
				dispatch.job().put("extras", Double.toString(Dispatch.meter.extras()));
			
				// Each meter update is also queued to the server without a reply code. The Pickup
				// action then runs.
				PostMessage message = new PostMessage();
				message.add("method", "meter-update").add("id", String.valueOf(dispatch.job().getInt("id"))).add("fare", String.valueOf(Dispatch.meter.fare())).add("extras", String.valueOf(Dispatch.meter.extras()));
				dispatch.bg().queue(message);
				(new Pickup(dispatch)).action();
			}
			break;
		case Dispatch.METER_ON: // start job
			// DISPATCH_METER starts from the meter on an existing job. Other types ask the server
			// to create a HAIL_DISPATCH job at the current position.
			if(Dispatch.dispatchType == Dispatch.DISPATCH_METER){
				// In DISPATCH_METER mode with no current job, the case only logs and sends
				// nothing.
				if(dispatch.job() == null){
					Logger.w("meter with no job...");
				} else {
					dispatch.job().put("fare", Dispatch.meter.fare());
					dispatch.job().put("extras", Dispatch.meter.extras());
					new Pickup(dispatch).action();
				}
			} else {
				// lat and lon are the position held in Dispatch at the moment the meter starts.
				PostMessage message = new PostMessage();
				message.add("method", "start-job").add("job_type", String.valueOf(Dispatch.HAIL_DISPATCH)).add("lat", String.valueOf(Dispatch.lat)).add("lon", String.valueOf(Dispatch.lon));
				// The reply arrives as METER_START_JOB, which builds the local job.
				dispatch.bg().queue(Dispatch.METER_START_JOB, message, this, false);
			}
			break;
		case Dispatch.METER_START_JOB:	// start new job message from webserver
		case Dispatch.DRIVER_START_JOB:	// the same, with job type INDEPENDENT
			// The two cases differ only in job_type, HAIL_DISPATCH or INDEPENDENT. Only HAIL_DISPATCH
			// starts with the meter's current fare and extras.
			Dispatch.inProgress = false;
			int jobType = Dispatch.HAIL_DISPATCH;
			if(msg.what == Dispatch.DRIVER_START_JOB)
				jobType = Dispatch.INDEPENDENT;
			if(msg.obj != null){
				Entity response = (Entity) msg.obj;
				Dispatch.jobID = response.getInt("id");
				// The server's id becomes jobID, id and job_no alike. Every other field gets an
				// empty or zero default, except the start address, city and position.
				Entity job = new Entity();
				job.put("job_type", jobType);
				job.put("id", Dispatch.jobID);
				job.put("job_no", Dispatch.jobID);
				job.put("status", Dispatch.PICKUP);
				job.put("extension", "");
				job.put("passenger_name", "");
				job.put("phone", "");
				job.put("passenger_count", 1);
				job.put("tender_type", Dispatch.CASH);
				job.put("fare", 0.0);
				job.put("tolls", 0.0);
				job.put("extras", 0.0);
				job.put("eta", 0);
				job.put("tolls_included", 0);
				job.put("start_addr", response.getString("start_addr"));
				job.put("start_city", response.getString("start_city"));
				job.put("start_state", "");
				job.put("end_addr", "");
				job.put("end_city", "");
				job.put("end_state", "");
				job.put("start_lat", Dispatch.lat);
				job.put("start_lon", Dispatch.lon);
				job.put("end_lat", 0);
				job.put("end_lon", 0);
				
				if(jobType == Dispatch.HAIL_DISPATCH){
					job.put("fare", Dispatch.meter.fare());
					job.put("extras", Dispatch.meter.extras());
				}
				dispatch.addJob(job);
				(new Pickup(dispatch)).action();
				// The meter is enabled only after the job exists, so a meter update (METER_UPDATE)
				// finds a current job.
				if(Dispatch.dispatchType == Dispatch.DISPATCH_METER)
					Dispatch.meter.enable();
			} else {
				// inProgress was already cleared above, so a null reply still clears it but
				// creates no job.
				Logger.w("start job error, message null???");
			}
			break;
		case Dispatch.METER_END_JOB: // end job
			if(msg.obj != null){
				Entity response = (Entity) msg.obj;
				Logger.d("end job response..." + response);
				// Only end_addr and end_city come from the reply. Fare and extras were stored when
				// METER_OFF queued the request.
				dispatch.job().put("end_addr", response.getString("end_addr"));
				dispatch.job().put("end_city", response.getString("end_city"));
				(new DropOff(dispatch)).action();
			}
			break;
		case Dispatch.METER_OFF: // meter end job
			if(dispatch.job() == null){
				Logger.w("meter with no job...");
			} else {
				PostMessage message = new PostMessage();
				message.add("method", "end-job").add("id", String.valueOf(dispatch.job().getInt("id"))).add("fare", String.valueOf(Dispatch.meter.fare()))
				.add("extras", String.valueOf(Dispatch.meter.extras())).add("lat", String.valueOf(Dispatch.lat)).add("lon", String.valueOf(Dispatch.lon));
				// The end-job reply comes back as METER_END_JOB, which fills the end address and runs
				// DropOff.
				dispatch.bg().queue(Dispatch.METER_END_JOB, message, this, false);
				// These values are stored right after queuing. The reply is handled later on this
				// looper, after this call returns, so METER_END_JOB sees them.
				dispatch.job().put("fare", Dispatch.meter.fare());
				dispatch.job().put("extras", Dispatch.meter.extras());
			}
			break;
		case Dispatch.DRIVER_JOB: // job update response from webserver
			if(msg.obj != null){
				Entity e = (Entity)msg.obj;
				// A negative status marks a failed update. The case stops here without touching
				// job_updates.
				if(e.has("status") && e.getInt("status") < 0){
					Logger.w("job status error");
					break;
				}
				// With no current job, only the job_updates row named by the reply is deleted.
				if(dispatch.job() == null){
					if(e.has("job_update_id"))
						db.exec("delete from job_updates where id = " + e.getInt("job_update_id"));
					break;
				}
				// The job_updates row named by the reply is deleted before anything else from it
				// is applied.
				if(e.has("job_update_id"))
					db.exec("delete from job_updates where id = " + e.getInt("job_update_id"));
				// A CANCEL job_status removes the job by job_id when one is given, returns to idle
				// and shows the job_assigned text.
				if(e.has("job_status") && e.getInt("job_status") == Dispatch.CANCEL){
					if(e.has("job_id")){
						dispatch.removeJob(e.getInt("job_id"));
					}
					dispatch.idle();
					dispatch.toast(dispatch.getString(R.string.job_assigned));
					break;
				}
				// tender_type 3 waits for an authorization result. The wait dialog is closed, code
				// 0 stores authorized_amount as paid, and any other code shows a decline. Both
				// outcomes return to the current job.
				if(dispatch.job().getInt("tender_type") == 3){
					if(dispatch.waitDialog != null){
						dispatch.waitDialog.dismiss();
						dispatch.waitDialog = null;
					}
					if(e.has("response_code")){
						switch(e.getInt("response_code")){
						case 0:	// if response code 0 is approved
							dispatch.job().put("paid", e.getDouble("authorized_amount"));
							dispatch.toast(dispatch.getString(R.string.auth_approved));
							dispatch.currentJob();
							break;
						default:
							dispatch.toast(dispatch.getString(R.string.auth_declined));
							dispatch.currentJob();
							break;
						}
					}
				}
				// A new end address goes to the jobs row with id job_id and onto the current job's
				// entity. Quotes are doubled as in the update loop.
				if(Dispatch.jobs.size() > 0){
					if(e.has("end_addr")){
						db.exec("update jobs set end_addr = '" + String.valueOf(e.getString("end_addr")).replace("'", "''") + "'  where id = " + e.getInt("job_id"));
						dispatch.job().put("end_addr", e.getString("end_addr"));
					}
				}
			}
			break;
		case Dispatch.START_LOGIN: // show the login dialog
			// Clears waitingForNetwork and opens a new login dialog, stored on
			// dispatch.loginDialog.
			Dispatch.waitingForNetwork = false;
			dispatch.loginDialog = new LoginDialog(dispatch);
			dispatch.loginDialog.show();
			break;
		case Dispatch.ZONE_CHECKIN: // zone check-in result
			if(msg.obj != null){
				Entity e = (Entity)msg.obj;
				String toast;
				// Status 0 shows checked_in_zone. A missing or different status shows not_in_zone,
				// and a null reply shows a network error.
				if(e.has("status") && e.getInt("status") == 0){
					toast = dispatch.getString(R.string.checked_in_zone);
				} else {
					toast = dispatch.getString(R.string.not_in_zone);
				}
				dispatch.toast(toast);
			} else {
				dispatch.toast(dispatch.getString(R.string.network_error));
			}
			break;
		case Dispatch.DEVICE_START:	// start the next device and add a status row for it
			
			// While a card reader is pairing, DEVICE_START only finishes the pairing and does not
			// start the next device.
			if(Dispatch.swipe != null && Dispatch.swipe.pairing()){
				Logger.d("device start... " + Dispatch.swipe.pairing());
				Dispatch.swipe.pairComplete();
				break;
			}
			// One HUD serves the whole device start-up chain. DEVICE_UPDATE updates it, and
			// DEVICE_COMPLETE and DEVICE_FAIL dismiss it.
			if(progress == null){
				progress = KProgressHUD.create(dispatch)
			    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
			    .setLabel("Please wait")
			    .setDetailsLabel("Initializing...")
			    .setCancellable(true)
			    .setSize(200, 200)
			    .setAnimationSpeed(1)
			    .setDimAmount(0.5f)
			    .show();
			}
			Logger.d("devices start... " + Dispatch.devices.size());
			// Only the head of Dispatch.devices is started. The list is shortened by
			// DEVICE_COMPLETE or by a load failure below. An empty list adds no row.
			if(Dispatch.devices.size() > 0){
				TableLayout tl = (TableLayout) dispatch.findViewById(R.id.devices);
				Entity deviceInfo = Dispatch.devices.get(0);
				Logger.d("device... " + deviceInfo);
				// Each device gets a new row in the devices table: a name cell and a status cell.
				// Both have width 0 and weight 1, so each takes half the row.
				TableRow tr = new TableRow(dispatch);
				
				LinearLayout ll = new LinearLayout(dispatch);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				DeviceText name = new DeviceText(dispatch, deviceInfo.getString("desc"));
				name.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				ll.addView(name);
				
				// dispatch.deviceStatus points at the status cell of the row added last.
				// DEVICE_UPDATE, DEVICE_COMPLETE and DEVICE_FAIL write there.
				dispatch.deviceStatus = new DeviceText(dispatch, "Please wait...");
				dispatch.deviceStatus.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				ll.addView(dispatch.deviceStatus);
				
				tr.addView(ll);
				tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
				
				// The device class is named by the entry's class string and loaded by
				// Dispatch.loadClass. A null result counts as a load failure.
				DispatchDevice device = (DispatchDevice) Dispatch.loadClass ( deviceInfo.getString("class") );
				
				if(device != null) {
					device.setDispatch ( Dispatch.dispatch ) ;
					
					device.setParams ( deviceInfo ) ;
					// The device is given this handler, so its messages come back to this switch.
					device.setHandler ( this ) ;
					device.start ( ) ;
				} else {
					dispatch.deviceStatus.setText("Failed");
					dispatch.deviceStatus.setTextColor(Color.RED);
					// The device that failed to load is dropped and the next one is started, as
					// DEVICE_COMPLETE does.
					Dispatch.devices.remove(0);
					if(Dispatch.devices.size() > 0)
						sendEmptyMessage(Dispatch.DEVICE_START);
					else
						progress.dismiss();
				}
			}
			break;
		case Dispatch.DEVICE_UPDATE:
			// Update text replaces the row's status in black and also becomes the HUD's detail
			// label.
			if(dispatch.deviceStatus != null && msg.obj != null){
				dispatch.deviceStatus.setText((String)msg.obj);
				dispatch.deviceStatus.setTextColor(Color.BLACK);
				progress.setDetailsLabel((String)msg.obj);
			}
			break;
			
		case Dispatch.DEVICE_COMPLETE:
			// Devices start one at a time from the head of Dispatch.devices. A completed device is
			// removed, and DEVICE_START is posted for the next one. The HUD closes when the list is
			// empty.
			Logger.d("device complete...");
			if(dispatch.deviceStatus != null && msg.obj != null){
				dispatch.deviceStatus.setText((String)msg.obj);
				// Success is shown in green. The finished head entry is removed only when the
				// message carries text. If obj is null the list is unchanged, so the check below
				// posts DEVICE_START for the same head entry.
				dispatch.deviceStatus.setTextColor(Color.parseColor("#089a0f"));
				if(Dispatch.devices.size() > 0){
					Dispatch.devices.remove(0);
				}
				if(Dispatch.devices.size() == 0){
					progress.dismiss();
				}
			}
			if(Dispatch.devices.size() > 0){
				// Message.obtain takes a message from the pool. The next DEVICE_START runs only
				// after this call returns.
				Message m = Message.obtain();
				m.what=Dispatch.DEVICE_START;
				sendMessage(m);
			}
			
			break;
		case Dispatch.DEVICE_FAIL:
			// A failure stops the chain. No further DEVICE_START is posted, and the device stays
			// at the head of the list.
			if(dispatch.deviceStatus != null && msg.obj != null){
				dispatch.deviceStatus.setText((String)msg.obj);
				dispatch.deviceStatus.setTextColor(Color.RED);
				if(progress != null)
					progress.dismiss();
			}
			break;
		case Dispatch.STATUS_UPDATE: // refresh status bar
			// Copies the text fields prepared on dispatch into whichever status bar views exist.
			// Each view is checked for null and skipped when missing.
			if(dispatch.statusTime != null){
				dispatch.statusTime.setText(dispatch.statusTimeText);
			}
			if(dispatch.statusVehicle != null){
				dispatch.statusVehicle.setText(dispatch.statusVehicleText);
			}
			
			if(dispatch.statusDevices != null){
				dispatch.statusDevices.setText(dispatch.statusDevicesText);
				dispatch.statusDevices.setBackgroundColor(Color.rgb(156, 156, 156));
			}
			break;
		case Dispatch.METER_COMPLETE: 
			// Sets the device status text. When the meter reports status 0 in DISPATCH_METER mode,
			// it also disables the meter.
			dispatch.statusDevicesText = "TEST DEVICES";
			if(Dispatch.meter != null && Dispatch.meter.status() == 0){
				if(Dispatch.dispatchType == Dispatch.DISPATCH_METER){
					
					Dispatch.meter.disable();
				}
			}
			break;
		case Dispatch.EXCLUSION_ENTER: // entered exclusion zone
			try{
				// Plays the default notification sound when the device has one. Any exception from
				// the sound is ignored, so the toast still appears.
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				if(notification != null){
					Ringtone ringtone = RingtoneManager.getRingtone(dispatch.getApplicationContext(), notification);
					if(ringtone != null)
						ringtone.play();
				}
				
			} catch(Exception ex) {}
			
			dispatch.toast("Entered Exclusion Zone");
			
			break;
		case Dispatch.EXCLUSION_EXIT: // left exclusion zone
			dispatch.toast("Exit Exclusion Zone");
			
			break;
		case Dispatch.MESSAGE_RECEIVED:
			
			// Refreshes only the count on the message button. The list itself is not reloaded
			// here.
			if(dispatch.messageButton != null)
				dispatch.messageButton.setText("Messages (" + Dispatch.messages.size() + ")");
			break;
			
		case Dispatch.LOGOUT:
			
			dispatch.forcedLogout();
			break;
		case Dispatch.NETWORK_UP: // online
			// Online sets the status text and a gray background. NETWORK_DOWN and NETWORK_ERROR
			// instead use an rgb(255, 204, 0) background with the off-line text.
			dispatch.statusDevicesText = dispatch.getString(R.string.network_on_line);
			if(dispatch.statusDevices != null)
				dispatch.statusDevices.setBackgroundResource(dispatch.gray);
			// networkStatus is a static flag shared through Dispatch. The three network cases are
			// the ones here that set it.
			Dispatch.networkStatus = true;
			break;
		case Dispatch.NETWORK_DOWN: // off line
			if(dispatch.statusTime != null){
				dispatch.statusTime.setText(dispatch.statusTimeText);
			}
			
			if(dispatch.statusVehicle != null){
				dispatch.statusVehicle.setText(dispatch.statusVehicleText);
			}
			if(dispatch.statusDevices != null){
				dispatch.statusDevices.setBackgroundColor(Color.rgb(255, 204, 0));
				dispatch.statusDevices.setText(dispatch.getString(R.string.network_off_line));
			}
			
			Dispatch.networkStatus = false;
			break;
		case Dispatch.NETWORK_ERROR: // network off line wait for connection
			// A driver or vehicle id of zero or less is treated as no login, so login is forced
			// instead of showing off-line.
			if(Dispatch.driverID <= 0 || Dispatch.vehicleID <= 0){
				dispatch.login(); // force re-login
			} else {
				if(dispatch.statusTime != null){
					dispatch.statusTime.setText(dispatch.statusTimeText);
				}
				
				if(dispatch.statusVehicle != null){
					dispatch.statusVehicle.setText(dispatch.statusVehicleText);
				}
				if(dispatch.statusDevices != null){
					dispatch.statusDevices.setBackgroundColor(Color.rgb(255, 204, 0));
					dispatch.statusDevices.setText(dispatch.getString(R.string.network_off_line));
				}
				
				Dispatch.networkStatus = false;
			}
			break;
		case Dispatch.SHUTDOWN: // exit the app
			// This blocks this handler's thread for 3 seconds before the process exits.
			// System.exit does not return, so control never reaches NETWORK_FAIL.
			try { Thread.sleep(3000); } catch (InterruptedException e1) {}
			
			System.exit(0);
		case Dispatch.NETWORK_FAIL: // net work error. check network connection
			dispatch.toast(dispatch.getString(R.string.network_fail));
			break;
		case Dispatch.NETWORK_WAIT: // wait
			dispatch.toast(dispatch.getString(R.string.network_wait));
			break;
		case Dispatch.DECLINE_JOB:
			// Declining marks the job's state DECLINE, passes DECLINE to updateJob and removes the
			// job. The screen goes idle even when no job is current.
			if(dispatch.job() != null){
				dispatch.job().put("state", Dispatch.DECLINE);
				dispatch.updateJob(Dispatch.DECLINE, "");
				dispatch.removeJob();
			}
			dispatch.idle();
			break;
		case Dispatch.COMPLETE_JOBS: // job list
			// Both list cases pass the reply's jobs list to listJobs together with their own code.
			Entity response = (Entity)msg.obj; // message from the server
			if(response != null && response.has("jobs")){
				dispatch.listJobs(response.getList("jobs"), Dispatch.COMPLETE_JOBS);
			}
			break;
			
		case Dispatch.PENDING_JOBS: // job list
			Entity pendingResponse = (Entity)msg.obj; // message from the server
			if(pendingResponse != null && pendingResponse.has("jobs")){
				dispatch.listJobs(pendingResponse.getList("jobs"), Dispatch.PENDING_JOBS);
			}
			break;
			
		case Dispatch.COMPLETE_JOBS_EMAIL: // email receipt
			Entity exportReply = (Entity)msg.obj; // message from the server
			// Status 0 and status 1 each show a toast. Any other value is silent.
			if (exportReply != null && exportReply.has("status")) {
				switch (exportReply.getInt("status")) {
				case 0:
					dispatch.toast(dispatch.getString(R.string.email_sent));
					break;
				case 1:
					dispatch.toast(dispatch.getString(R.string.email_send_failed));
					break;
				default:
					break;

				}
			}
			break;
		case Dispatch.JOB_TIMEOUT: // remove the job's bid notification
			try{
				if(msg.obj != null){
					Entity e = (Entity) msg.obj;
					if(e.has("job_id")){
						// The notification is found by job id, as in the server branch. It is
						// removed only while its wonJob panel is INVISIBLE. A NullPointerException
						// anywhere in the lookup is caught, which ends the case without a change.
						FrameLayout currentjobNotification = (FrameLayout) dispatch.notiWindow.findViewById(e.getInt("job_id"));
						LinearLayout wonbid = (LinearLayout) currentjobNotification.findViewById(R.id.wonJob);
						if(currentjobNotification != null && wonbid.getVisibility() == LinearLayout.INVISIBLE)
						{
							((LinearLayout) currentjobNotification.getParent()).removeView(currentjobNotification);
							try{if(dispatch.notiDrawer.isOpened()){dispatch.notiDrawer.animateClose();}}catch(Exception ex){}
						}
					}
				}
			}catch (NullPointerException e){}
			
			break;
		case Dispatch.SWIPE_ERROR:				// swipe failed
			// The screen that is current decides how a swipe result is read: the payment screen or
			// the swipe test. Any other layout ignores the message.
			switch(Dispatch.currentContentView){
			case R.layout.swipe_card:
				if(Dispatch.swipe != null)
					Dispatch.swipe.disable();
				dispatch.toast( dispatch.getString(R.string.swipe_error));
				// On the payment screen, an error turns the reader off, shows a toast and then
				// calls authConfirm.
				dispatch.authConfirm();
				break;
			case R.layout.swipe_test:
				// The test screen shows test_fail. Its done button disables the reader and goes
				// idle.
				dispatch.setContentView(R.layout.swipe_test_complete);
				dispatch.updateStatus(dispatch.getString(R.string.swipe_test));
				TextView status = (TextView) dispatch.findViewById(R.id.swipe_test_status);
				status.setText( dispatch.getString(R.string.test_fail));
				Button doneButton = (Button) dispatch.findViewById(R.id.swipe_test_complete);
				doneButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						if(Dispatch.swipe != null)
							Dispatch.swipe.disable();
						dispatch.idle();
					}
				});
				break;
			}
			break;
		case Dispatch.SWIPE_READY:				// swipe card now
			switch(Dispatch.currentContentView){
			case R.layout.swipe_wait:
				// currentContentView is set by hand to match setContentView, so later swipe
				// messages see swipe_now.
				dispatch.setContentView(R.layout.swipe_now);
				Dispatch.currentContentView = R.layout.swipe_now;
				dispatch.updateStatus( dispatch.getString(R.string.authorize));
				Button cancelButton = (Button) dispatch.findViewById(R.id.swipe_now_cancel);
				cancelButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
					}
				});
				break;
			case R.layout.swipe_card:
				TextView swipeStatus = (TextView) dispatch.findViewById(R.id.swipe_status);
				swipeStatus.setText( dispatch.getString(R.string.swipe_card));
				break;
			}
			break;				
		case Dispatch.SWIPE_COMPLETE:				// payment
			switch(Dispatch.currentContentView){
			case R.layout.swipe_card:
				if(Dispatch.swipe != null){
					TextView swipeStatus = (TextView) dispatch.findViewById(R.id.swipe_status);
					swipeStatus.setText( dispatch.getString(R.string.authorizing));
				
					// The encrypted track 2 is sent with its length, along with the reader's sn
					// and ksn values and track1 as card_number.
					String enc2 = Dispatch.swipe.encTrack2();
				
					PostMessage postMessage = new PostMessage();
					// The amount is sent in cents, rounded: a totalFare of 19.99 gives "1999". The reply
					// comes back as AUTH_COMPLETE.
					postMessage.add("method", "payment").add("amount", String.valueOf(Math.round(Dispatch.totalFare * 100))).add("fare", String.valueOf(dispatch.job().getDouble("fare"))).add("extras", String.valueOf(dispatch.job().getDouble("extras"))).add("tip", String.valueOf(dispatch.job().getDouble("tip")))
							.add("enc2", enc2).add("track_len", String.valueOf(enc2.length()))
							.add("sn", Dispatch.swipe.sn()).add("ksn", Dispatch.swipe.ksn()).add("job_id", String.valueOf(dispatch.job().getInt("id"))).add("application_id", "PG-Dispatch").add("merchant_id", String.valueOf(Dispatch.merchantID))
							.add("card_number", Dispatch.swipe.track1()).add("lat", String.valueOf(Dispatch.lat)).add("lon", String.valueOf(Dispatch.lon));
					 
					dispatch.bg().queue(Dispatch.AUTH_COMPLETE, postMessage, this, true);
				}
				break;
			case R.layout.swipe_test:
				dispatch.setContentView(R.layout.swipe_test_complete);
				dispatch.updateStatus(dispatch.getString(R.string.swipe_test));
				TextView testStatus = (TextView) dispatch.findViewById(R.id.swipe_test_status);
				testStatus.setText( dispatch.getString(R.string.test_ok));
				Button doneButton = (Button) dispatch.findViewById(R.id.swipe_test_complete);
				doneButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						if(Dispatch.swipe != null)
							Dispatch.swipe.disable();
						dispatch.idle();
					}
				});
				break;
			}
			break;
			
		case Dispatch.MOBILE_PAY: // payment authorization result
			// Any wait dialog is cancelled first. The toast defaults to "Authorization Failed".
			// Only response_code 0 records the full fare as paid, in memory and in the jobs row,
			// and replaces the toast text with auth_code. Payment runs for every outcome.
			if(dispatch.waitDialog != null){
				dispatch.waitDialog.cancel();
				dispatch.waitDialog = null;
			}
			String authCode = "Authorization Failed";
			if(msg.obj != null){
				Entity e = (Entity) msg.obj;
				if(e.has("response_code")){
					switch(e.getInt("response_code")){
					case 0:	// if response code 0 is approved
						dispatch.job().put("paid", dispatch.job().getDouble("fare"));
						db.exec("update jobs set paid = " + dispatch.job().getDouble("fare") + " where id = " + dispatch.job().getInt("id"));
						authCode = e.getString("auth_code");
						break;
					}
				}
			}
			(new Payment(dispatch)).action();
			dispatch.toast(authCode);
			break;
			
		case Dispatch.PAYMENT:	// post the job with status COMPLETE and tender type CASH
			
			dispatch.job().put("status", Dispatch.COMPLETE);
			dispatch.job().put("tender_type", Dispatch.CASH);
			// Unlike the credit path, no surcharge is added here, and the job is neither removed
			// nor is the screen changed.
			dispatch.postJobUpdate(dispatch.job());
			break;
		}
	}
}
